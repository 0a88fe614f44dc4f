package net.pellato.android.duxue.entity.bean;

/**
 * A shown push notification, kept by Common under "type/id" until its screen opens.
 */
public class PushNotification {
}
