package com.dordazo.discussionModule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EmojiMapUtilTest {

    private static final String SMILE = new String(Character.toChars(0x1F604));

    @Test
    public void typedEmojiTravelsAsCodesAndComesBack() {
        assertEquals("See you :smile:", EmojiMapUtil.replaceUnicodeEmojis("See you " + SMILE));
        assertEquals("See you " + SMILE, EmojiMapUtil.replaceCheatSheetEmojis("See you :smile:"));
    }

    @Test
    public void unknownCodesAndTimesStayAsTheyAre() {
        assertEquals("at 10:30:smile: :nope:", EmojiMapUtil.replaceUnicodeEmojis("at 10:30" + SMILE + " :nope:"));
        assertEquals("at 10:30" + SMILE + " :nope:", EmojiMapUtil.replaceCheatSheetEmojis("at 10:30:smile: :nope:"));
    }
}
