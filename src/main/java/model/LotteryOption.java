package model;

/**
 * One slot of the lottery wheel: its colour, and the text, image URL or icon it shows.
 */
public class LotteryOption {
    public int backgroundColor;
    public String imageUrl;
    public int iconResId;
    public String text;
}
