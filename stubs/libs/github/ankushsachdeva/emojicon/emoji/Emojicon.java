/*
 * Stand-in for ankushsachdeva emojicon (github.ankushsachdeva.emojicon), which no registry
 * serves: one emoji, as the text that is inserted for it. Written from the app's calls
 * (AddDiscussion reads getEmoji()).
 */
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
