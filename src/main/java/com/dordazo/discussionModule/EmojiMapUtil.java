/*
 * Two maps are filled once in the static block from the table of code and code point pairs.
 * replaceCheatSheetEmojis finds colon-delimited tokens with a regex and swaps those found in
 * CODE_TO_EMOJI. replaceUnicodeEmojis walks the text one code point at a time and swaps those
 * found in EMOJI_TO_CODE. Both build a new string and keep no state beyond the maps.
 */
package com.dordazo.discussionModule;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts discussion text between emoji characters, as typed or picked in the emoji popup, and
 * the emoji cheat sheet codes the backend stores, such as ":smile:". It covers the emoji popup's
 * set, the emoticons U+1F600 to U+1F64F. Other text, and codes or emoji outside the set, are left
 * as they are, so each conversion undoes the other.
 */
public class EmojiMapUtil {

    /**
     * Code to emoji string; filled only through put, together with its inverse below.
     */
    private static final Map<String, String> CODE_TO_EMOJI = new HashMap<>();
    /**
     * Inverse of CODE_TO_EMOJI; put adds each pair to both maps, so they stay exact inverses as
     * long as no code or code point is repeated in the table.
     */
    private static final Map<String, String> EMOJI_TO_CODE = new HashMap<>();
    /**
     * Only lowercase letters, digits and underscores between colons match, so text such as
     * ":Smile:" is never looked up.
     */
    private static final Pattern CODE = Pattern.compile(":[a-z0-9_]+:");

    static {
        put(":grinning:", 0x1F600);
        put(":grin:", 0x1F601);
        put(":joy:", 0x1F602);
        put(":smiley:", 0x1F603);
        put(":smile:", 0x1F604);
        put(":sweat_smile:", 0x1F605);
        put(":laughing:", 0x1F606);
        put(":innocent:", 0x1F607);
        put(":smiling_imp:", 0x1F608);
        put(":wink:", 0x1F609);
        put(":blush:", 0x1F60A);
        put(":yum:", 0x1F60B);
        put(":relieved:", 0x1F60C);
        put(":heart_eyes:", 0x1F60D);
        put(":sunglasses:", 0x1F60E);
        put(":smirk:", 0x1F60F);
        put(":neutral_face:", 0x1F610);
        put(":expressionless:", 0x1F611);
        put(":unamused:", 0x1F612);
        put(":sweat:", 0x1F613);
        put(":pensive:", 0x1F614);
        put(":confused:", 0x1F615);
        put(":confounded:", 0x1F616);
        put(":kissing:", 0x1F617);
        put(":kissing_heart:", 0x1F618);
        put(":kissing_smiling_eyes:", 0x1F619);
        put(":kissing_closed_eyes:", 0x1F61A);
        put(":stuck_out_tongue:", 0x1F61B);
        put(":stuck_out_tongue_winking_eye:", 0x1F61C);
        put(":stuck_out_tongue_closed_eyes:", 0x1F61D);
        put(":disappointed:", 0x1F61E);
        put(":worried:", 0x1F61F);
        put(":angry:", 0x1F620);
        put(":rage:", 0x1F621);
        put(":cry:", 0x1F622);
        put(":persevere:", 0x1F623);
        put(":triumph:", 0x1F624);
        put(":disappointed_relieved:", 0x1F625);
        put(":frowning:", 0x1F626);
        put(":anguished:", 0x1F627);
        put(":fearful:", 0x1F628);
        put(":weary:", 0x1F629);
        put(":sleepy:", 0x1F62A);
        put(":tired_face:", 0x1F62B);
        put(":grimacing:", 0x1F62C);
        put(":sob:", 0x1F62D);
        put(":open_mouth:", 0x1F62E);
        put(":hushed:", 0x1F62F);
        put(":cold_sweat:", 0x1F630);
        put(":scream:", 0x1F631);
        put(":astonished:", 0x1F632);
        put(":flushed:", 0x1F633);
        put(":sleeping:", 0x1F634);
        put(":dizzy_face:", 0x1F635);
        put(":no_mouth:", 0x1F636);
        put(":mask:", 0x1F637);
        put(":smile_cat:", 0x1F638);
        put(":joy_cat:", 0x1F639);
        put(":smiley_cat:", 0x1F63A);
        put(":heart_eyes_cat:", 0x1F63B);
        put(":smirk_cat:", 0x1F63C);
        put(":kissing_cat:", 0x1F63D);
        put(":pouting_cat:", 0x1F63E);
        put(":crying_cat_face:", 0x1F63F);
        put(":scream_cat:", 0x1F640);
        put(":slightly_frowning_face:", 0x1F641);
        put(":slightly_smiling_face:", 0x1F642);
        put(":upside_down_face:", 0x1F643);
        put(":roll_eyes:", 0x1F644);
        put(":no_good:", 0x1F645);
        put(":ok_woman:", 0x1F646);
        put(":bow:", 0x1F647);
        put(":see_no_evil:", 0x1F648);
        put(":hear_no_evil:", 0x1F649);
        put(":speak_no_evil:", 0x1F64A);
        put(":raising_hand:", 0x1F64B);
        put(":raised_hands:", 0x1F64C);
        put(":person_frowning:", 0x1F64D);
        put(":person_with_pouting_face:", 0x1F64E);
        put(":pray:", 0x1F64F);
    }

    private static void put(String code, int codePoint) {
        // Code points above U+FFFF become two chars (a surrogate pair), so every emoji string here
        // is two chars long.
        String emoji = new String(Character.toChars(codePoint));
        CODE_TO_EMOJI.put(code, emoji);
        EMOJI_TO_CODE.put(emoji, code);
    }

    /* backend text to display text: ":smile:" becomes the smile emoji */
    public static String replaceCheatSheetEmojis(String text) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = CODE.matcher(text);
        // copied marks how much of the text has been appended; from marks where the next search
        // starts. They differ after an unknown code, whose text is copied later with the rest.
        int copied = 0;
        int from = 0;
        // find(int) resets the matcher and searches from that index, which allows stepping back
        // onto a shared colon.
        while (matcher.find(from)) {
            String emoji = CODE_TO_EMOJI.get(matcher.group());
            if (emoji != null) {
                result.append(text, copied, matcher.start()).append(emoji);
                copied = matcher.end();
                from = matcher.end();
            } else {
                // Not a known code: its closing colon may open the next one, as in "10:30:smile:".
                from = matcher.end() - 1;
            }
        }
        // The tail after the last replaced code is appended, so text with no known codes comes
        // back unchanged and empty text gives "".
        result.append(text.substring(copied));
        return result.toString();
    }

    /* typed text to backend text: the smile emoji becomes ":smile:" */
    public static String replaceUnicodeEmojis(String text) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // codePointAt reads a surrogate pair as one code point, so an emoji is looked up
            // whole. The index then advances by 2 for it and by 1 for other chars; for example
            // "hi" followed by U+1F600 becomes "hi:grinning:".
            int codePoint = text.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            String code = EMOJI_TO_CODE.get(character);
            result.append(code != null ? code : character);
            i += Character.charCount(codePoint);
        }
        return result.toString();
    }
}
