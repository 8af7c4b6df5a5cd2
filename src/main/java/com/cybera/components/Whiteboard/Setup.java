/*
 * Shows a centred popup for the whiteboard's pen settings: a close button, a colour choice, a
 * stroke size bar and a stroke alpha bar. Every control reads and writes the sketch view reached
 * through parent, so parent must be assigned before onCreate runs. onCreate attaches each listener
 * before setting the control from the sketch view's current value. If that value changes the
 * control, the change also passes through the listener and writes the same value back.
 */
package com.cybera.components.Whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;
import com.yinghe.whiteboardlib.view.SketchView;
import com.cybera.R;

import org.json.JSONObject;

public class Setup extends CenterPopupView {

    private Context context;
    private JSONObject data;
    /**
     * The constructor does not set this; the caller assigns it, and onCreate dereferences it for
     * every control.
     */
    public WhiteboardFragment parent;

    public Setup(@NonNull Context context, JSONObject value) {
        super(context);
        this.context = context;
        data = value;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ImageView closeview = findViewById(R.id.setuplayout_close);
        closeview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RadioGroup strokecolorgroup = findViewById(R.id.setuplayout_strokecolor_group);
        strokecolorgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the five leaves tempcolor at 0, which as a colour int is fully
                // transparent black.
                int tempcolor = 0;
                if (checkedId == R.id.stroke_color_black1){
                    tempcolor = Color.BLACK;
                }
                else if (checkedId == R.id.stroke_color_red1){
                    tempcolor = Color.RED;
                }
                else if(checkedId == R.id.stroke_color_green1){
                    tempcolor = Color.GREEN;
                }
                else if(checkedId == R.id.stroke_color_orange1){
                    // The orange button maps to Color.YELLOW, and the switch below maps YELLOW
                    // back to the same button, so the two directions stay in step.
                    tempcolor = Color.YELLOW;
                }
                else if(checkedId == R.id.stroke_color_blue1){
                    tempcolor = Color.BLUE;
                }

                parent.whiteBoardFragment.mSketchView.setStrokeColor(tempcolor);
            }
        });

        //设置当前选中
        switch (parent.whiteBoardFragment.mSketchView.strokeColor){
            case Color.BLACK:
                strokecolorgroup.check(R.id.stroke_color_black1);
                break;
            case Color.RED:
                strokecolorgroup.check(R.id.stroke_color_red1);
                break;
            case Color.GREEN:
                strokecolorgroup.check(R.id.stroke_color_green1);
                break;
            case Color.YELLOW:
                strokecolorgroup.check(R.id.stroke_color_orange1);
                break;
            case Color.BLUE:
                strokecolorgroup.check(R.id.stroke_color_blue1);
                break;
            default:break;
        }

        //获取实例
        SeekBar strokesizebar = findViewById(R.id.setuplayout_seekbar);
        strokesizebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed straight through as the draw stroke size, with no scaling.
                parent.whiteBoardFragment.mSketchView.setSize(progress, SketchView.STROKE_TYPE_DRAW);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The cast truncates strokeSize, so 5.7 shows as 5; because the listener is already
        // attached, a change of progress writes that truncated size back.
        strokesizebar.setProgress((int) parent.whiteBoardFragment.mSketchView.strokeSize);



        SeekBar strokealphabar = findViewById(R.id.setuplayout_seekbar_strokealpha);
        strokealphabar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                parent.whiteBoardFragment.mSketchView.setStrokeAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Same order as the size bar: listener first, then the current alpha, which sets the bar
        // and may echo back through setStrokeAlpha.
        strokealphabar.setProgress(parent.whiteBoardFragment.mSketchView.strokeAlpha);


    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getImplLayoutId() {
        // The popup's content is inflated from this layout, which must contain every id that
        // onCreate looks up.
        return R.layout.setuplayout;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }
}
