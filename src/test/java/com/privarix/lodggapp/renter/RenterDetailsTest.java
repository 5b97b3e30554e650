/*
 * Covers the renter's property details screen, reached through a school search, and what can be
 * done from it: liking a property, listing who liked it, a liker's profile and the chat with the
 * owner. The details helper creates the owner and a two-room property, searches, taps the single
 * result and waits for the owner's name, storing the property in elm for later checks. likers and
 * awaitFavourites poll the screen and the server's favourites table, because the likes change
 * through network calls. One test starts as a guest and goes through sign-in for a result before
 * the like is recorded.
 */
package com.privarix.lodggapp.renter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.RenterSearchActivity;
import com.privarix.lodggapp.SignInActivity;
import com.privarix.lodggapp.owner.actvities.LikedRenterProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RenterDetailsTest extends RenterApp {

    /**
     * Set by details; tests read its id and owner, and one test changes its rent in place.
     */
    private JsonObject elm;

    /** A school search from the form, then a tap on the first result. */
    private Activity details(Activity search) throws Exception {
        int owner = owner("olga@mail.test");
        // Two rooms at 600 and 700, with amenities 1 and 3.
        elm = property(owner, "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600, 700}, 1, 3);
        Activity results = searchSchool(search, "North");
        // The search must find exactly this property; its row is clicked to open the details.
        awaitResults(results, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        final Activity details = follow(results);
        assertEquals(RenterPropertyDetailsActivity.class, details.getClass());
        // The owner's name is shown once the details have loaded; the tests assert on the screen
        // only after that.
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
                // Counts rows in the server's favourites table, not on the screen, so it confirms
                // the like reached the server.
                return server.table("favourites").size() == count;
            }
        });
    }

    @Test
    public void detailsShowTheRoomTheRouteAndTheLikers() throws Exception {
        // Creates a second user, whose id is then stored as an existing like of the property.
        owner("lia@mail.test");
        final Activity details = details(follow(signIn("rita@mail.test", 2)));
        JsonObject like = new JsonObject();
        like.add("user", server.user("lia@mail.test").get("id"));
        like.add("property", elm.get("id"));
        // The row goes straight into the server's table, so the screen learns of it only from a
        // later fetch.
        synchronized (server) {
            server.table("favourites").add(like);
        }
        // With rooms at 600 and 700, the rent shown is 700.
        assertEquals("$ 700/mo", ((TextView) details.findViewById(R.id.extra)).getText().toString());
        // The two rooms for rent give "2 Beds Available".
        assertEquals("2 Beds Available", ((TextView) details.findViewById(R.id.bedsText)).getText().toString());
        // The two amenities passed for the property, 1 and 3.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.amenities_list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.horizontal_gallery)).getAdapter().getItemCount());
        await("route", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.map);
                // The route is drawn after a lookup completes, so the wait ends once the map holds
                // one polyline.
                return map.getMap().getPolylines().size() == 1;
            }
        });

        details.findViewById(R.id.favourite).performClick();
        // The injected like and this one make 2.
        awaitFavourites(2);
        likers(details, 2);
    }

    /** Opens the property's likers once it counts the given number; answers their list. */
    private RecyclerView likers(final Activity details, final int count) throws Exception {
        await("likers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the like count on the details screen to show the expected number
                // before opening the list.
                return String.valueOf(count).equals(((TextView) details.findViewById(R.id.likeCount)).getText().toString());
            }
        });
        details.findViewById(R.id.renterLikesLayout).performClick();
        // A one-element array, because the anonymous Callable can only capture final locals and
        // must hand the list back out.
        final RecyclerView[] list = new RecyclerView[1];
        await("likers dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment dialog = (DialogFragment) details.getFragmentManager().findFragmentByTag("renterLikesDialog");
                // The fragment and its dialog appear only after the tap has been handled, so
                // either may still be null while polling.
                list[0] = dialog == null || dialog.getDialog() == null ? null
                        : (RecyclerView) dialog.getDialog().findViewById(R.id.likes_list);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
            }
        });
        // measure(0, 0) measures with unspecified specs; the layout that follows gives the list a
        // 1000 by 1000 area, so its first row exists as child 0 for callers.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 1000);
        return list[0];
    }

    @Test
    public void aLikersProfileShowsNoHeartAndOpensTheChat() throws Exception {
        // A second renter likes the property first, so there is one liker to open.
        details(follow(signIn("bea@mail.test", 2))).findViewById(R.id.favourite).performClick();
        awaitFavourites(1);
        synchronized (server) {
            elm.addProperty("rent", 1300); // as add-property keeps it: the rooms' rents summed
        }
        Activity results = follow(signIn("rita@mail.test", 2)); // the device keeps the last search
        awaitResults(results, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = follow(results);
        // The first row of the likers list carries the button that opens that liker's profile.
        likers(details, 1).getChildAt(0).findViewById(R.id.button).performClick();
        final Activity profile = follow(details);
        assertEquals(LikedRenterProfileActivity.class, profile.getClass());
        // The heart is gone on a liker's profile reached from the likers list.
        assertEquals(View.GONE, profile.findViewById(R.id.like).getVisibility());
        await("profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The name field holds the liker's name followed by a space.
                return "bea ".equals(((TextView) profile.findViewById(R.id.name)).getText().toString());
            }
        });
        settle(); // the property, which the chat's topic names
        profile.findViewById(R.id.chat).performClick();
        final Activity chat = awaitNext(profile);
        assertEquals(ConversationActivity.class, chat.getClass());
        // The chat is started with the liker's user id, as a string extra.
        assertEquals(server.user("bea@mail.test").get("id").getAsString(), chat.getIntent().getStringExtra("userId"));
        await("topic", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) chat.findViewById(ConversationActivity.ID_TOPIC)).getText().toString().startsWith("1 Elm St");
            }
        });
    }

    @Test
    public void aGuestSearchesAndIsAskedToSignInToLike() throws Exception {
        // The form is launched directly with no signed-in user, so the tap on the heart has to ask
        // for sign-in.
        Activity details = details(launch(RenterSearchActivity.class));
        details.findViewById(R.id.favourite).performClick();
        // The sign-in screen is started for a result, and that result is what lets the like go
        // through.
        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), asked.intent.getComponent().getClassName());
        final Activity signIn = launch(SignInActivity.class, asked.intent);
        ((EditText) signIn.findViewById(R.id.email)).setText("rita@mail.test");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in).performClick();
        await("signed in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A successful sign-in ends the screen, so isFinishing is the signal to move on.
                return signIn.isFinishing();
            }
        });
        // Hands the sign-in screen's result code back to the details screen, as the system would
        // on return; only after that is the like recorded.
        shadowOf(details).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), null);
        awaitFavourites(1);
        // The stored like belongs to the user who just signed in.
        assertEquals(server.user("rita@mail.test").get("id"), server.table("favourites").get(0).get("user"));
    }

    @Test
    public void chatWithTheOwnerOpensTheConversation() throws Exception {
        final Activity details = details(follow(signIn("rita@mail.test", 2)));
        details.findViewById(R.id.chatLayout).performClick();
        // Peeking leaves the intent queued, so that follow below can still start the conversation
        // screen from it.
        await("conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(details).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(details).peekNextStartedActivity();
        // String.valueOf on the JSON element gives its text; for a numeric id that is its digits,
        // which the extra must match.
        assertEquals(String.valueOf(server.user("olga@mail.test").get("id")), chat.getStringExtra("userId"));
        assertEquals(elm.get("id").getAsInt(), chat.getIntExtra("property_id", 0));
        // One id per room of the property, so two.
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

        // A property that lists no rooms and their rents
        JsonObject bare = property(elm.get("owner").getAsInt(), "3 Oak Rd", "Northfield", "60093", 40.12, -88.21, 2, new int[0]);
        // Opened by property id, as the details helper is not used for this property.
        final Activity oak = launch(RenterPropertyDetailsActivity.class, new Intent().putExtra("property", bare.get("id").getAsInt()));
        await("owner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "olga".equals(((TextView) oak.findViewById(R.id.owner_text)).getText().toString());
            }
        });
        oak.findViewById(R.id.chatLayout).performClick();
        // The chat opens even though there are no rooms to pass.
        assertEquals(ConversationActivity.class, awaitNext(oak).getClass());
    }
}
