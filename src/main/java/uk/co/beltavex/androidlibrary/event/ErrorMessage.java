package uk.co.beltavex.androidlibrary.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * A notification request. A new message already has a random notificationId, so callers can put
 * it in intents before posting. Content intents are kept in the order added; two in a row form a
 * back stack.
 */
public final class ErrorMessage extends BaseEvent {

    public int notificationId;
    public String title;
    public String message;
    public String heading;
    public String body;
    public String label;
    public String state;
    public int icon;
    public Bitmap contactImage;
    public boolean expanded;
    public int width;
    public int height;
    public int padding;

    public ArrayList<Intent> actions;
    public ArrayList<String> buttonLabels;
    public ArrayList<Integer> buttonIcons;
    public ArrayList<Intent> buttonIntents;
    public ArrayList<Integer> buttonKinds;

    public ErrorMessage() {
        this.notificationId = new Random().nextInt(9999999);
        this.actions = new ArrayList<>();
        this.buttonLabels = new ArrayList<>();
        this.buttonIcons = new ArrayList<>();
        this.buttonIntents = new ArrayList<>();
        this.buttonKinds = new ArrayList<>();
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void addAction(Intent intent) {
        this.actions.add(intent);
    }

    /**
     * kind 1 marks a broadcast intent, 0 an activity.
     */
    public final void addButton(String label, int iconRes, Intent intent, int kind) {
        this.buttonLabels.add(label);
        this.buttonIcons.add(iconRes);
        this.buttonIntents.add(intent);
        this.buttonKinds.add(kind);
    }

    /**
     * Loads the large icon from a content url; on failure the image stays as it was.
     */
    public final void setContactImage(Context context, String url) {
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(url));
            if (in != null) {
                try {
                    Bitmap image = BitmapFactory.decodeStream(in);
                    if (image != null) {
                        this.contactImage = image;
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setContactImage(Context context, int resId) {
        this.contactImage = BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
