/*
 * Loads an image resource into a Sprite, either whole or cut into equal frames. An IOException
 * becomes an unchecked RuntimeException whose message holds the file name and the cause.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;


public final class SpriteLoader
{
    public static Sprite loadSprite(String fileName)
    {
        try
        {
            Image image;
            return new Sprite(image = Image.createImage(fileName));
        }
        catch (IOException e)
        {
            throw new RuntimeException((new StringBuffer())
                    .append(fileName).append("這張發生錯誤:").append(e).toString());
        }
    }

    /**
     * Frame size is image size divided by the two counts. For example, a 96x64 image with 4 and 2
     * gives 24x32 frames. Integer division drops any remainder, and a zero count throws
     * ArithmeticException.
     */
    public static Sprite loadSpriteSheet(String fileName, int charWidth, int charCount)
    {
        try
        {
            Image image;
            return new Sprite(image = Image.createImage(fileName),image.getWidth()/charWidth,image.getHeight()/charCount);
        }
        catch (IOException e)
        {
            throw new RuntimeException((new StringBuffer())
                    .append(fileName).append("這張發生錯誤:").append(e).toString());
        }
    }
 }
