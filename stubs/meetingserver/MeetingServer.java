// Stand-in for the meeting server (HTTP under /api/? and the WebSocket at /websocket/?request=...,
// one port): a small working replacement that keeps rooms' users, chat, shown document and
// whiteboard in memory and answers from what clients sent. Rooms come from data/rooms.json; other
// paths are files under data/ (the documents' page images).
package meetingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetingServer extends NanoWSD {

    private final File data;
    private final Map<String, List<Client>> rooms = new HashMap<>();
    private final Map<String, JsonArray> chats = new HashMap<>();
    /** room -> {flexpaper, page} of the document the room shows. */
    private final Map<String, JsonObject> documents = new HashMap<>();
    /** room|flexpaper|page -> kept whiteboard broadcasts. */
    private final Map<String, List<JsonObject>> boards = new LinkedHashMap<>();

    public MeetingServer(String host, int port, File data) {
        super(host, port);
        this.data = data;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        File data = new File(args.length > 1 ? args[1] : "stubs/meetingserver/data");
        MeetingServer server = new MeetingServer("127.0.0.1", port, data);
        server.start(0, false);
        System.out.println("meeting server on 127.0.0.1:" + port + ", data in " + data);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            if (session.getUri().startsWith("/api/")) return json(api(session.getParms()));
            File file = new File(data, session.getUri()).getCanonicalFile();
            if (!file.toPath().startsWith(data.getCanonicalFile().toPath()) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            String mime = file.getName().endsWith(".jpg") ? "image/jpeg" : getMimeTypeForFile(file.getName());
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response json(JsonObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
    }

    private synchronized JsonObject api(Map<String, String> p) throws IOException {
        JsonArray body = new JsonArray();
        String room = p.get("room");
        switch (String.valueOf(p.get("action"))) {
            case "getroom":
                body = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "rooms.json").toPath()),
                        StandardCharsets.UTF_8)).getAsJsonArray();
                break;
            case "getflexpaper":
                JsonObject doc = documents.get(room);
                if (doc != null) {
                    JsonObject shown = new JsonObject();
                    shown.addProperty("status", "1");
                    shown.addProperty("url", doc.get("flexpaper").getAsString());
                    shown.addProperty("page", doc.get("page").getAsString());
                    body.add(shown);
                }
                break;
            case "getwhiteboard":
                for (JsonObject message : board(room, p.get("flexpaper"), p.get("page"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("message", message.toString());
                    body.add(row);
                }
                break;
        }
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return answer;
    }

    private List<JsonObject> board(String room, Object flexpaper, Object page) {
        return boards.computeIfAbsent(room + "|" + flexpaper + "|" + page, k -> new ArrayList<>());
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Client(handshake);
    }

    class Client extends WebSocket {
        JsonObject user;
        String room;

        Client(IHTTPSession handshake) {
            super(handshake);
            // Query decoding turns the Base64 '+' into a space.
            String request = String.valueOf(handshake.getParms().get("request")).replace(' ', '+');
            user = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(request), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            room = user.get("roomid").getAsString();
        }

        @Override
        protected void onOpen() {
            synchronized (MeetingServer.this) {
                rooms.computeIfAbsent(room, k -> new ArrayList<>()).add(this);
                toRoom(room, message("joined", user));
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (MeetingServer.this) {
                List<Client> clients = rooms.get(room);
                if (clients == null || !clients.remove(this)) return;
                toRoom(room, message("exit", user));
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            JsonObject msg = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
            synchronized (MeetingServer.this) {
                handle(this, msg);
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }

        void sendQuietly(String text) {
            try {
                send(text);
            } catch (IOException e) {
                System.out.println("send failed: " + e);
            }
        }
    }

    private static JsonObject message(String action, JsonElement data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("action", action);
        msg.add("data", data);
        return msg;
    }

    private void toRoom(String room, JsonObject msg) {
        for (Client c : new ArrayList<>(rooms.getOrDefault(room, new ArrayList<>()))) c.sendQuietly(msg.toString());
    }

    private void handle(Client from, JsonObject msg) {
        String room = from.room;
        // The room's list exists from the sender's own onOpen on.
        List<Client> clients = rooms.get(room);
        switch (msg.get("action").getAsString()) {
            case "get_users":
                JsonArray users = new JsonArray();
                for (Client c : clients) users.add(c.user);
                from.sendQuietly(message("get_users", users).toString());
                break;
            case "public_msg":
                JsonArray one = new JsonArray();
                one.add(msg);
                chats.computeIfAbsent(room, k -> new JsonArray()).add(msg);
                toRoom(room, message("public_msg", new JsonPrimitive(one.toString())));
                break;
            case "chathistory":
                JsonArray newestFirst = new JsonArray();
                JsonArray kept = chats.getOrDefault(room, new JsonArray());
                for (int i = kept.size() - 1; i >= 0; i--) newestFirst.add(kept.get(i));
                from.sendQuietly(message("chathistory", new JsonPrimitive(newestFirst.toString())).toString());
                break;
            case "changeuserfields":
                for (Client c : clients) {
                    if (!c.user.get("id").getAsString().equals(msg.get("id").getAsString())) continue;
                    String[] keys = msg.get("keys").getAsString().split(",");
                    String[] values = msg.get("values").getAsString().split(",");
                    for (int i = 0; i < keys.length && i < values.length; i++) c.user.addProperty(keys[i], values[i]);
                }
                toRoom(room, msg);
                break;
            case "priavte_msg":
                String to = msg.getAsJsonObject("touser").get("userid").getAsString();
                for (Client c : clients) {
                    if (c.user.get("id").getAsString().equals(to)) c.sendQuietly(msg.toString());
                }
                break;
            case "broadcast":
                keep(room, msg);
                toRoom(room, msg);
                break;
        }
    }

    /** Keeps the whiteboard state that a broadcast changes. */
    private void keep(String room, JsonObject msg) {
        String type = msg.has("type") ? msg.get("type").getAsString() : "";
        switch (type) {
            case "showflexpaper":
            case "whiteboardpage":
                JsonObject doc = new JsonObject();
                doc.addProperty("flexpaper", msg.get("flexpaper").getAsString());
                doc.addProperty("page", type.equals("showflexpaper") ? "1" : msg.get("page").getAsString());
                documents.put(room, doc);
                break;
            case "whiteboardclear":
                board(room, msg.get("flexpaper").getAsString(), msg.get("page").getAsString()).clear();
                break;
            case "whiteboardremove":
                List<String> ids = List.of(msg.get("list").getAsString().split(","));
                board(room, msg.get("flexpaper").getAsString(), msg.get("page").getAsString())
                        .removeIf(m -> m.has("shapeid") && ids.contains(m.get("shapeid").getAsString()));
                break;
            default:
                if (type.startsWith("whiteboard") && !type.equals("whiteboarddrag")) {
                    board(room, msg.get("flexpaper").getAsString(), msg.get("page").getAsString()).add(msg);
                }
        }
    }
}
