/*
 * Checks the chat list: conversations saved through MessageStore show as rows in Home's Chats tab,
 * and conversations and their messages survive a save and a fresh load. The message helper builds
 * a Message with only its text set.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Message;
import com.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    static Message message(String text) {
        Message message = new Message();
        message.message = text;
        return message;
    }

    @Test
    public void chatsTabListsTheSavedConversations() throws Exception {
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        store.addConversation("Ravi");
        store.addConversation("Meera");
        // Entries are arrays whose index 1 holds the name; setting index 2 of the second entry to
        // 0 is what makes its row show the blocked-by-me layout below, while the first row keeps
        // it GONE.
        store.getConversationList().get(1)[2] = 0;
        store.save();
        // The store is saved before Home starts, so the Chats tab loads both entries from storage.
        Backend backend = StandIn.start();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = (RecyclerView) FeedsTest.tab(home, "Chats").getView();
        View ravi = RowActionsTest.row(list, 0), meera = RowActionsTest.row(list, 1);
        assertEquals("Ravi", ((TextView) ravi.findViewById(R.id.text_user_list_nickname)).getText().toString());
        assertEquals(View.GONE, ravi.findViewById(R.id.relative_layout_blocked_by_me).getVisibility());
        assertEquals("Meera", ((TextView) meera.findViewById(R.id.text_user_list_nickname)).getText().toString());
        assertEquals(View.VISIBLE, meera.findViewById(R.id.relative_layout_blocked_by_me).getVisibility());
        backend.stop();
    }

    @Test
    public void messageStoreKeepsConversationsAndMessagesAcrossSaveAndLoad() {
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        store.addConversation("Ravi");
        store.addConversation("Meera");
        // Deleting by the upper-case name must remove the first conversation, as the count of one
        // after reload requires, so the match ignores case.
        store.deleteConversation("RAVI");
        store.setConversation("Meera");
        Message hello = message("Hello"), typo = message("Helo");
        store.addMessage(typo);
        store.addMessage(hello);
        // Only the misspelt message is removed, leaving one message in the second conversation.
        store.deleteMessage(typo);
        assertEquals(1, store.getMessage("Meera").size());
        store.save();

        MessageStore again = new MessageStore(RuntimeEnvironment.getApplication());
        again.setConversation("Meera");
        again.load();
        assertEquals(1, again.getConversationList().size());
        assertEquals("Meera", again.getConversationList().get(0)[1]);
        List<Message> messages = again.getMessage("Meera");
        assertEquals(1, messages.size());
        assertEquals("Hello", messages.get(0).message);
        // Switching the current conversation doesn't change getMessage by name, which still
        // returns the earlier message.
        again.setConversation("Ravi");
        assertEquals("Hello", again.getMessage("Meera").get(0).message);
    }
}
