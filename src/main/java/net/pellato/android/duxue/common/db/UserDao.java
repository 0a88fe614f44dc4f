/*
 * Writes the chat contact list as one JSON string into private shared preferences; each save
 * replaces the previous list.
 */
package net.pellato.android.duxue.common.db;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import net.pellato.android.duxue.common.domain.User;

/**
 * Keeps the chat contact list in the app's preferences.
 */
public class UserDao {

    private final Context context;

    public UserDao(Context context) {
        this.context = context;
    }

    public void saveContactList(List<User> contactList) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("chat_contacts", Context.MODE_PRIVATE).edit()
                .putString("contact_list", new Gson().toJson(contactList)).apply();
    }
}
