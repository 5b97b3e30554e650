package com.privarix.lodggapp.renter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.RenterSearchActivity;
import com.privarix.lodggapp.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RenterDetailsTest extends RenterApp {

    private JsonObject elm;

    /** A school search from the form, then a tap on the first result. */
    private Activity details(Activity search) throws Exception {
        int owner = owner("olga@mail.test");
        elm = property(owner, "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600, 700}, 1, 3);
        Activity results = searchSchool(search, "North");
        awaitResults(results, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        final Activity details = follow(results);
        assertEquals(RenterPropertyDetailsActivity.class, details.getClass());
        await("owner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "olga".equals(((TextView) details.findViewById(R.id.owner_text)).getText().toString());
            }
        });
        return details;
    }

    private void awaitFavourites(final int count) throws Exception {
        await(count + " favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.table("favourites").size() == count;
            }
        });
    }

    @Test
    public void detailsShowTheRoomTheRouteAndTheLikers() throws Exception {
        owner("lia@mail.test");
        final Activity details = details(follow(signIn("rita@mail.test", 2)));
        JsonObject like = new JsonObject();
        like.add("user", server.user("lia@mail.test").get("id"));
        like.add("property", elm.get("id"));
        synchronized (server) {
            server.table("favourites").add(like);
        }
        assertEquals("$ 700/mo", ((TextView) details.findViewById(R.id.extra)).getText().toString());
        assertEquals("2 Beds Available", ((TextView) details.findViewById(R.id.bedsText)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.amenities_list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.horizontal_gallery)).getAdapter().getItemCount());
        await("route", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.map);
                return map.getMap().getPolylines().size() == 1;
            }
        });

        details.findViewById(R.id.favourite).performClick();
        awaitFavourites(2);
        await("likers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(((TextView) details.findViewById(R.id.likeCount)).getText().toString());
            }
        });
        details.findViewById(R.id.renterLikesLayout).performClick();
        await("likers dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) details.getFragmentManager().findFragmentByTag("renterLikesDialog");
                RecyclerView list = dialog == null || dialog.getDialog() == null ? null
                        : (RecyclerView) dialog.getDialog().findViewById(R.id.likes_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
    }

    @Test
    public void aGuestSearchesAndIsAskedToSignInToLike() throws Exception {
        Activity details = details(launch(RenterSearchActivity.class));
        details.findViewById(R.id.favourite).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), asked.intent.getComponent().getClassName());
        final Activity signIn = launch(SignInActivity.class, asked.intent);
        ((EditText) signIn.findViewById(R.id.email)).setText("rita@mail.test");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        await("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isFinishing();
            }
        });
        shadowOf(details).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), null);
        awaitFavourites(1);
        assertEquals(server.user("rita@mail.test").get("id"), server.table("favourites").get(0).get("user"));
    }

    @Test
    public void chatWithTheOwnerOpensTheConversation() throws Exception {
        final Activity details = details(follow(signIn("rita@mail.test", 2)));
        details.findViewById(R.id.chatLayout).performClick();
        await("conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(details).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(details).peekNextStartedActivity();
        assertEquals(String.valueOf(server.user("olga@mail.test").get("id")), chat.getStringExtra("userId"));
        assertEquals(elm.get("id").getAsInt(), chat.getIntExtra("property_id", 0));
        ArrayList<Integer> rooms = (ArrayList<Integer>) chat.getSerializableExtra("roomId");
        assertEquals(2, rooms.size());
        final Activity conversation = follow(details);
        assertEquals(ConversationActivity.class, conversation.getClass());
        await("topic", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) conversation.findViewById(ConversationActivity.ID_TOPIC)).getText().toString().startsWith("1 Elm St");
            }
        });
    }
}
