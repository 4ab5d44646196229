package session;

/**
 * A notification sent to the rider: title, date and time, the HTML message and an optional image
 * name.
 */
public class NotificationItem {
    private String title;
    private String date;
    private String time;
    private String message;
    private String image;

    public NotificationItem(String title, String date, String time, String message, String image) {
        this.title = title;
        this.date = date;
        this.time = time;
        this.message = message;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }
}
