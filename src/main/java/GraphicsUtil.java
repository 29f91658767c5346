/*
 * Static helpers shared by the screens: outlined and wrapped text, numbers drawn from a strip of
 * digit images, line patterns, random integers, and reading images and text out of the JAR.
 * Several drawing helpers set the Graphics clip and leave it set, so later drawing sets its own
 * clip. defaultFont is the font GameCanvas.paint installs before each frame.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    public static final Random random = new Random();
    public static Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Shifting nextInt right by one clears the sign bit, so the remainder is never negative and
     * the result lies in min..max inclusive; for min 3 and max 5 the value is taken mod 3 and
     * lands on 3, 4 or 5. max must not be below min.
     */
    public static final int randomInt(int min, int max) {
        int randomValue = random.nextInt() >>> 1;
        randomValue = randomValue % (max - min + 1) + min;
        return randomValue;
    }

    /**
     * Clips to the target rectangle and draws the image moved by the offset, so a negative offset
     * picks one region out of a larger sheet.
     */
    public static final void drawClippedImage(Graphics g, Image image, int clipX, int clipY, int clipW, int clipH, int offsetX, int offsetY) {
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(image, clipX + offsetX, clipY + offsetY, 0);
    }

    /**
     * The first four bytes hold a big-endian length that counts those four bytes too, and the
     * image is built from the remaining length - 4 bytes; a header of 00 00 01 04 gives 260 and
     * reads 256 bytes. A read error returns null, while a payload that isn't an image makes
     * createImage throw to the caller.
     */
    public static final Image loadPackedImage(String resourcePath) {
        byte[] imageData;
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/image/" + resourcePath + ".png"));
            byte[] header = new byte[4];
            in.readFully(header);
            // Each byte is masked after shifting because Java bytes are signed, and an unmasked
            // byte such as 0x80 would spread sign bits into the higher bytes.
            int length = header[0] << 24 & 0xFF000000 | header[1] << 16 & 0x00FF0000 | header[2] << 8 & 0x0000FF00 | header[3] & 0x000000FF;
            imageData = new byte[length - 4];
            // readFully repeats the read until the whole payload is in, however the stream splits it.
            in.readFully(imageData);
            in.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Load Data Error");
            System.gc();
            return null;
        }
        return Image.createImage(imageData, 0, imageData.length);
    }

    public static final Image loadImage(String resourcePath) {
        try {
            return Image.createImage(resourcePath);
        } catch (IOException e) {
            System.out.println("图片装载出错：" + resourcePath);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the text in outlineColor shifted one pixel left, right, up and down, then in fillColor
     * on top, giving a one-pixel outline.
     */
    public static final void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        g.setColor(outlineColor);
        // Maps anchor 0, 1, 2 to the Graphics anchors 0, TOP|HCENTER and TOP|RIGHT; any other
        // index throws.
        int[] anchors = new int[]{0, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT};
        g.drawSubstring(text, 0, text.length(), x - 1, y, anchors[anchor]);
        g.drawSubstring(text, 0, text.length(), x + 1, y, anchors[anchor]);
        g.drawSubstring(text, 0, text.length(), x, y - 1, anchors[anchor]);
        g.drawSubstring(text, 0, text.length(), x, y + 1, anchors[anchor]);
        g.setColor(fillColor);
        g.drawSubstring(text, 0, text.length(), x, y, anchors[anchor]);
    }

    /**
     * image is a horizontal strip in which digit d sits d * digitWidth from the left; each cell's
     * clip frames one digit and the strip is shifted left so that glyph shows through. With
     * digitWidth 10 at x 100, the 7 in 47 gets clip x 110 and the strip is drawn at 110 - 70 = 40.
     * The number must not be negative, since parseInt fails on the minus sign.
     */
    public static final void drawImageNumber(Graphics g, int number, int x, int y, int digitWidth, int digitHeight, int clipOffsetY, Image image) {
        String numberString = String.valueOf(number);
        for (int i = 0; i < numberString.length(); ++i) {
            g.setClip(x + digitWidth * i, y, digitWidth, digitHeight);
            g.drawImage(image, x + digitWidth * i - Integer.parseInt(String.valueOf(numberString.charAt(i))) * digitWidth, y + clipOffsetY, 0);
        }
    }

    /**
     * Same digit-strip drawing, but x is the centre: half the total width comes off every cell, so
     * 3 digits of width 8 at x 120 start at 108.
     */
    public static final void drawCenteredNumber(Graphics g, int number, int x, int y, int digitWidth, int digitHeight, int clipOffsetY, Image image) {
        String numberString = String.valueOf(number);
        int totalWidth = numberString.length() * digitWidth;
        for (int i = 0; i < numberString.length(); ++i) {
            g.setClip(x + digitWidth * i - totalWidth / 2, y, digitWidth, digitHeight);
            g.drawImage(image, x + digitWidth * i - totalWidth / 2 - Integer.parseInt(String.valueOf(numberString.charAt(i))) * digitWidth, y + clipOffsetY, 0);
        }
    }

    /**
     * Walks the digits from last to first, so x is the left edge of the last digit; 305 at x 200
     * with width 10 puts 5 at 200, 0 at 190 and 3 at 180.
     */
    public static final void drawRightNumber(Graphics g, int number, int x, int y, int digitWidth, int digitHeight, int clipOffsetY, Image image) {
        String numberString = String.valueOf(number);
        int j = 0;
        for (int i = numberString.length() - 1; i >= 0; --i) {
            g.setClip(x - digitWidth * j, y, digitWidth, digitHeight);
            g.drawImage(image, x - digitWidth * j - Integer.parseInt(String.valueOf(numberString.charAt(i))) * digitWidth, y + clipOffsetY, 0);
            ++j;
        }
    }

    public static final int abs(int value) {
        return value >= 0 ? value : -value;
    }

    /**
     * Starts a new outlined line, font height plus 4 lower, whenever the running width reaches
     * maxWidth. With 6-pixel characters and maxWidth 20 the width hits 24 at the fourth character,
     * so the first line holds characters 0 to 2. The last character always closes the final line,
     * and empty text draws nothing.
     */
    public static final void drawWrappedText(Graphics g, String text, int maxWidth, int x, int y, int outlineColor, int fillColor) {
        Font font = g.getFont();
        int length = text.length();
        int width = 0;
        int start = 0;
        int lineIndex = 0;
        int lineHeight = font.getHeight() + 4;
        for (int i = 0; i < length; ++i) {
            if ((width += font.stringWidth(text.substring(i, i + 1))) < maxWidth && i != length - 1) continue;
            int endIndex = i - start;
            if (i == length - 1) {
                ++endIndex;
            }
            GraphicsUtil.drawOutlinedString(g, text.substring(start, start + endIndex), x, y + lineHeight * lineIndex, outlineColor, fillColor, 0);
            // start becomes i, not i + 1, so the character that overflowed begins the next line and
            // its width is counted there.
            start = i;
            width = font.stringWidth(text.substring(i, i + 1));
            ++lineIndex;
        }
    }

    public static final String readTextResource(String resourcePath) {
        InputStream in;
        if ((in = "".getClass().getResourceAsStream(resourcePath)) == null) {
            return "";
        }
        try {
            // Reads until the end of the stream, as available() and one read may cover only part.
            byte[] data = readAll(in);
            in.close();
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取资源文本并按指定编码转为 String。
     *
     * <p>MIDP 无 InputStreamReader，需先读入 byte[] 再 new String(bytes, encoding)。</p>
     *
     * @param resourcePath Class.getResourceAsStream 可用的路径
     * @param encoding 编码名；传 null 用平台默认编码
     * @return 解码后的全文；读失败返回 null
     */
    public static final String readTextWithEncoding(String resourcePath, String encoding) {
        String result = null;
        try {
            // A missing resource leaves the stream null, so readAll throws and the catch returns
            // null; an unknown encoding also ends in the catch.
            InputStream in = "".getClass().getResourceAsStream(resourcePath);
            byte[] data = readAll(in);
            if (encoding != null) {
                result = new String(data, encoding);
            } else {
                // 用平台默认编码
                result = new String(data);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies in 512-byte chunks until read returns -1; the caller closes the stream.
     */
    private static final byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Draws in the current colour inside a clipped rectangle, translated so the loops count from
     * 0,0 and translated back afterwards. Mode 0 draws a grid with lines every 2 pixels; mode 1
     * draws diagonals 2 pixels apart, first the top-left and bottom-right corners, then the band
     * between them, whose size comes from the difference of height and width. Other modes draw
     * nothing.
     */
    public static final void drawPattern(Graphics g, int x, int y, int width, int height, int mode) {
        g.setClip(x, y, width, height);
        g.translate(x, y);
        switch (mode) {
            case 0: {
                for (int i = 0; i < width / 2; ++i) {
                    g.drawLine(i * 2, 0, i * 2, height);
                }
                for (int j = 0; j < height / 2; ++j) {
                    g.drawLine(0, j * 2, width, j * 2);
                }
                break;
            }
            case 1: {
                int i;
                for (i = width / 2; i > 0; --i) {
                    g.drawLine(i * 2, 0, 0, i * 2);
                    g.drawLine(width - i * 2, height, width, height - i * 2);
                }
                for (i = Math.abs(height - width) / 2; i > 0; --i) {
                    g.drawLine(width, i * 2, 0, i * 2 + width);
                }
                break;
            }
        }
        g.translate(-x, -y);
    }

    /**
     * 按最大宽度把文本切成多行。
     *
     * <p>特点：
     * <ul>
     *   <li>按 `\n` 或 `\r\n` 换行，行尾的 `\r` 不进结果</li>
     *   <li>UTF-8 BOM 处理：首字符是 U+FEFF 时跳过</li>
     *   <li>每段行首的一个空格被跳过</li>
     * </ul>
     *
     * @param text       原始文本
     * @param maxLineWidth 每行最大像素宽度
     * @param font       用于测宽的字体
     * @return 切好的行数组；出错时返回 null
     */
    public static final String[] wrapLines(String text, int maxLineWidth, Font font) {
        Vector lines = new Vector();
        String[] result = null;
        int startIndex = 0;
        int length = text.length();
        int paragraphs = 0;
        try {
            // For "ab\ncd" a slice is taken at the newline (i = 2) giving "ab" and at the last
            // character (i = 4) giving "cd". Empty text skips the loop and returns an empty array.
            for (int i = 0; i < text.length(); i++) {
                // 处理 Windows 换行符 \r\n：当前字符是 \r 时跳过它
                if (text.charAt(i) == '\r') {
                    i++;
                }
                // 切片条件：换行符 \n，或者已经走到原文末尾（原文以 \r 结尾时 i 等于 length）
                if (i >= length - 1 || text.charAt(i) == '\n') {
                    // 跳过行首的一个空格
                    if (text.charAt(startIndex) == ' ') {
                        startIndex++;
                    }
                    paragraphs++;
                    // UTF-8 BOM：首行如果以 U+FEFF 开头，跳过
                    if (paragraphs == 1 && text.charAt(0) == '\ufeff') {
                        startIndex++;
                    }
                    // 本段原文：从 startIndex 到当前位置
                    // 以 \n 结尾时去掉 \n 及其前面的 \r（如有）
                    // 到达末尾且末尾不是 \n 时包含最后一个字符
                    String rest = text.substring(startIndex, i < length && text.charAt(i) != '\n' ? i + 1
                            : i > 0 && text.charAt(i - 1) == '\r' ? i - 1 : i);
                    int subLen = rest.length();
                    // Each pass either shrinks subLen toward a prefix that fits or moves that
                    // prefix into lines and continues on the rest, so a long paragraph yields
                    // several lines; 30 pixels over with 12-pixel characters drops 2 at once.
                    while (!rest.equals("")) {
                        int w = font.substringWidth(rest, 0, subLen);
                        if (w > maxLineWidth) {
                            // 按一个汉字的宽度估算超出的字符数
                            int overflow = (w - maxLineWidth)
                                    / font.stringWidth("长");
                            if (overflow > 0) {
                                // 溢出多个字符时批量收缩
                                subLen -= overflow;
                            } else {
                                // 逐字收缩
                                subLen--;
                            }
                        } else {
                            lines.addElement(rest.substring(0, subLen));
                            rest = rest.substring(subLen, rest.length());
                            subLen = rest.length();
                        }
                    }
                    // 下一段从 i+1 开始
                    startIndex = i + 1;
                }
            }
            result = new String[lines.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) lines.elementAt(i);
            }
        } catch (Exception e) {
            System.out.println("Load_cutMoreLines error.........." + e);
        }
        return result;
    }
}
