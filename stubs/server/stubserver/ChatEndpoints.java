/*
 * Stand-in for the chat service behind the chat SDK (its client stand-in is in stubs/src/main/java,
 * com.beltabex.*): conversations between two users about a topic and their messages, kept here so
 * that both sides see them. Conversations are rows of table "conversations" {id, topic_id, users
 * [two user ids], topic_detail (JSON text)}, messages rows of "chat_messages" {id, conversation,
 * sender, text, read}. A conversation is answered as its caller sees it: "user_id" is the other side.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubserver.StubServer.error;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class ChatEndpoints {

    private ChatEndpoints() {
    }

    static void register(final StubServer server) {
        // GET chat-conversation/<id>/ answers one; POST {topic_id, user_id, topic_detail} finds the
        // conversation with that user about that topic, or starts it.
        server.app.put("chat-conversation", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                int me = call.user.get("id").getAsInt();
                if ("GET".equals(call.method)) {
                    JsonObject conversation = mine(server, me, call.arg(0));
                    return conversation == null ? error(404, "No such conversation.") : ok(view(server, conversation, me));
                }
                String other = call.param("user_id");
                if (other == null || !other.matches("\\d+") || server.userById(Integer.parseInt(other)) == null) {
                    return error(404, "No such user.");
                }
                JsonElement topic = call.body.has("topic_id") ? call.body.get("topic_id") : null;
                JsonObject found = null;
                for (JsonObject conversation : server.table("conversations")) {
                    JsonArray users = conversation.getAsJsonArray("users");
                    if (users.contains(new JsonPrimitive(me)) && users.contains(new JsonPrimitive(Integer.parseInt(other)))
                            && String.valueOf(topic).equals(String.valueOf(conversation.get("topic_id")))) {
                        found = conversation;
                    }
                }
                if (found == null) {
                    found = obj("id", server.nextId(), "users", new int[]{me, Integer.parseInt(other)});
                    found.add("topic_id", topic);
                    server.table("conversations").add(found);
                }
                if (call.param("topic_detail") != null) {
                    found.addProperty("topic_detail", call.param("topic_detail"));
                }
                return ok(view(server, found, me));
            }
        });

        server.app.put("chat-conversations", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                int me = call.user.get("id").getAsInt();
                JsonArray results = new JsonArray();
                for (JsonObject conversation : server.table("conversations")) {
                    if (conversation.getAsJsonArray("users").contains(new JsonPrimitive(me))) {
                        results.add(view(server, conversation, me));
                    }
                }
                return ok(obj("results", results));
            }
        });

        // GET chat-messages/<id>/ answers the messages and marks the ones sent to the caller read;
        // POST {text} adds one from the caller.
        server.app.put("chat-messages", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                int me = call.user.get("id").getAsInt();
                JsonObject conversation = mine(server, me, call.arg(0));
                if (conversation == null) {
                    return error(404, "No such conversation.");
                }
                int id = conversation.get("id").getAsInt();
                if ("POST".equals(call.method)) {
                    String text = call.param("text");
                    if (text == null || text.trim().isEmpty()) {
                        return error(400, "text is required.");
                    }
                    server.table("chat_messages").add(obj("id", server.nextId(), "conversation", id, "sender", me,
                            "text", text, "read", false));
                    return ok(obj("status", "ok"));
                }
                JsonArray messages = new JsonArray();
                for (JsonObject message : server.table("chat_messages")) {
                    if (message.get("conversation").getAsInt() == id) {
                        boolean incoming = message.get("sender").getAsInt() != me;
                        messages.add(obj("text", message.get("text"), "incoming", incoming));
                        if (incoming) {
                            message.addProperty("read", true);
                        }
                    }
                }
                return ok(obj("messages", messages));
            }
        });

        server.app.put("chat-unread-count", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) {
                int me = call.user.get("id").getAsInt();
                int count = 0;
                for (JsonObject conversation : server.table("conversations")) {
                    if (conversation.getAsJsonArray("users").contains(new JsonPrimitive(me))) {
                        count += unread(server, conversation, me);
                    }
                }
                return ok(obj("count", count));
            }
        });
    }

    /** The caller's conversation with this id, or null. */
    private static JsonObject mine(StubServer server, int me, String id) {
        JsonObject conversation = server.row("conversations", id);
        return conversation != null && conversation.getAsJsonArray("users").contains(new JsonPrimitive(me))
                ? conversation : null;
    }

    private static int unread(StubServer server, JsonObject conversation, int me) {
        int count = 0;
        for (JsonObject message : server.table("chat_messages")) {
            if (message.get("conversation").equals(conversation.get("id")) && message.get("sender").getAsInt() != me
                    && !message.get("read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject view(StubServer server, JsonObject conversation, int me) {
        JsonArray users = conversation.getAsJsonArray("users");
        int other = users.get(0).getAsInt() == me ? users.get(1).getAsInt() : users.get(0).getAsInt();
        JsonObject view = obj("id", conversation.get("id"), "userId", String.valueOf(other),
                "unreadCount", unread(server, conversation, me));
        view.add("topicId", conversation.get("topic_id"));
        view.add("topicDetail", conversation.get("topic_detail"));
        return view;
    }
}
