package com;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to store messages and conversations loaded from offline files.
 */
@SuppressWarnings("all")
public class MessageStore {

    private File convpath, messagepath;                             //data persistence for conversations and messages of current conv.
    private String currentconv;                                 //name of the current opened conversations
    /**
     * Element 2 must stay an Integer, because ChatListAdapter casts it to int when binding a row.
     */
    private ArrayList<Object[]> conversations = new ArrayList<>();   //timestamp, name, status
    private ArrayList<Message> messages = new ArrayList<>();        //messages of the current conversation

    private final Context context;

    public MessageStore(Context context) {
        this.context = context;
    }

    /**
     * Returns the kept conversations
     */
    public List<Object[]> getConversationList() {
        return conversations;
    }

    /**
     * Sets the name of the current conversation
     */
    public void setConversation(String username) {
        this.currentconv = username;
    }

    /**
     * Returns the messages of the named conversation: the current one's kept, another's as saved
     */
    public List<Message> getMessage(String name) {
        return name.equals(currentconv) ? messages : (List<Message>) loadFromFile(name);
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public void deleteMessage(Message message) {
        messages.remove(message);
    }

    /**
     * This method adds a new conversation
     */
    public void addConversation(String name) {
        // Status 1 makes ChatListAdapter hide the blocked layout; any other value shows it.
        conversations.add(new Object[] {System.currentTimeMillis(), name, 1});
    }

    /**
     * This method removes the first conversation with the given name (case-insensitive)
     */
    public void deleteConversation(String conv) {
        if(conv == null)
            return;
        Iterator<Object[]> iterator = conversations.iterator();
        while(iterator.hasNext()) {
            // String.valueOf keeps a null stored name from throwing; break leaves any later
            // entries with the same name in place.
            if(conv.equalsIgnoreCase(String.valueOf(iterator.next()[1]))) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Loads conversations and the messages of the current conversation
     */
    public void load() {
        //load conversations
        // A missing or unreadable file yields an empty list instead of keeping the old
        // conversations.
        conversations = (ArrayList<Object[]>) loadFromFile("conv.dat");

        //load current conversation messages
        if(currentconv != null) {
            // The conversation name doubles as the file name; a name the file API rejects just
            // gives an empty list.
            messages = (ArrayList<Message>)loadFromFile(this.currentconv);
        }
    }

    public void save() {
        //save conversations and current conversation messages
        saveToFile("conv.dat", conversations);
        // Messages are written only when a conversation is set, mirroring load().
        if(currentconv != null)
            saveToFile(currentconv, messages);
    }

    /**
     * Reads a list from a private file; returns an empty list on failure
     */
    private Object loadFromFile(String destination){
        ObjectInputStream ob = null;
        InputStream in = null;
        try {
            in = context.openFileInput(destination);
            ob = new ObjectInputStream(in);
            // Only the ArrayList cast is checked here; element types are not, so a wrong element
            // type surfaces where it is used.
            ArrayList<Object[]> result = (ArrayList<Object[]>)ob.readObject();
            ob.close();
            return result;
        } catch (Exception e) {
            try {
                if(ob != null)
                    ob.close();
                else if(in != null)
                    in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Writes an object to a private file
     */
    public void saveToFile(String destination, Object data) {
        ObjectOutputStream ob = null;
        try {
            // MODE_PRIVATE replaces any existing file with the same name.
            ob = new ObjectOutputStream(context.openFileOutput(destination, Context.MODE_PRIVATE));
            ob.writeObject(data);
            ob.close();
        } catch(Exception e) {
            try {
                if(ob != null)
                    ob.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
