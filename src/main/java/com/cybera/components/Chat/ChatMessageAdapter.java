/*
 * RecyclerView adapter over a list that is held, not copied. add appends to that list and
 * announces only the new last position. Each bind writes the sender and the text into a chat_row
 * view and picks the side and the colour from isMine. Rows put into the list without going through
 * add are not announced to the view.
 */
package com.cybera.components.Chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybera.R;

import java.util.ArrayList;

/**
 * Chat rows: the user's own messages on the right in their own colour, others on the left.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ChatMessage> messages;

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void add(ChatMessage message) {
        messages.add(message);
        // After the append the new row sits at size-1; for example, the third message is announced
        // at position 2, so only that row is bound.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.username.setText(message.username);
        holder.content.setText(message.content);
        // The side and the colour are set on every bind, in both branches, because holders are
        // recycled and a row would otherwise keep the settings of the message it showed before.
        holder.row.setGravity(message.isMine ? Gravity.END : Gravity.START);
        holder.content.setBackgroundColor(ContextCompat.getColor(context, message.isMine ? R.color.chat_own : R.color.chat_other));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout row;
        TextView username;
        TextView content;

        ViewHolder(View view) {
            super(view);
            // The root of chat_row must be a LinearLayout, or this cast throws.
            row = (LinearLayout) view;
            username = view.findViewById(R.id.chat_row_username);
            content = view.findViewById(R.id.chat_row_content);
        }
    }
}
