/*
 * Drives a full-screen SMS payment page as a small state machine held in static fields, where
 * state picks the screen drawn by paint and the handler used by keyPressed. setMode picks the
 * store name, the send count needed (stage) and the page text, and checkPayment compares the count
 * saved under storeName with stage to decide whether to show the page. startSend runs the send on
 * a new thread, and run moves state to a success, failure or cancelled screen. The shared static
 * fields are read and written by both the key-handling thread and the sending thread.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MenuScreen2 implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Screen codes: 1 main page, 2 sending, 3 success, 4 failed, 5 card error, 6 cancelled, 7
     * tamper error.
     */
    public static byte state = 1;
    public static boolean visible = false;

    /**
     * stage is the number of successful sends needed; retries is the count of sends made so far,
     * as saved in the record store.
     */
    public static byte stage = 0;
    public static byte retries = 0;
    public static byte steps = 0;
    public static int total = 0;

    /**
     * When true, paintMain rebuilds wrappedText and lines from text on its next call; otherwise
     * the cached lines are drawn.
     */
    public static boolean needLayout = true;
    public static String text = null;
    public static String wrappedText = null;
    public static String[] lines = null;
    public static String storeName = "OnePay";
    /**
     * Stays -1 until setMode runs; run only checks for 1.
     */
    public static byte mode = -1;

    public static Font font = GraphicsUtil.defaultFont;
    public static Image background = null;
    private static int progress = 0;

    public static final void init() {
        // Clears stores before the screen size is fixed at 240x320; the clearing happens only on
        // the toolkit emulator platform.
        clearRecordStores();
        screenWidth = 240;
        screenHeight = 320;
    }

    public static final void clearRecordStores() {
        String platform = System.getProperty("microedition.platform");
        // Any other platform returns here, so real devices keep their saved send counts.
        if (!platform.equals("SunMicrosystems_wtk")) {
            return;
        }

        String[] stores;
        if((stores = RecordStore.listRecordStores()) == null) {
            return;
        }

        for(int i = 0; i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
                System.out.println(new StringBuffer(String.valueOf(stores[i])).append("记录已被删除").toString());
            } catch (RecordStoreNotFoundException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

    }

    public static final void openPage(String templateFile, String textFile) {
        // With the stage and steps that setMode has just set, mode 0 gives 2*2 = 4 and mode 1
        // gives 1*2 = 2.
        total = stage * steps;
        text = GraphicsUtil.readTextResource(textFile);
        needLayout = true;
    }

    public static final void setMode(byte menuMode) {
        // The store name for mode 0 depends on MenuScreen.textIndex, so each text variant keeps
        // its own send count.
        if (menuMode == 0) {
            setStoreName("模式" + MenuScreen.textIndex);
        }

        mode = menuMode;
        switch (mode) {
            case 0: {
                SmsConfig config = new SmsConfig(MainMIDlet.instance);
                SmsHelper.setConfig(config.smsDest, config.smsCode);
                stage = 2;
                steps = 2;
                // The page text is chosen by textIndex + 1, so textIndex 0 loads one_pay_1.txt.
                openPage("/" + "index" + ".class_", "/" + "one_pay_" + (MenuScreen.textIndex + 1) + ".txt");
                break;
            }
            case 1: {
                setStoreName("props");
                SmsConfig config = new SmsConfig(MainMIDlet.instance);
                SmsHelper.setConfig(config.smsDest, config.smsCode);
                stage = 1;
                steps = 2;
                openPage("/" + "index2" + ".class_", "/" + "props_pay" + ".txt");
                break;
            }
        }
    }

    /**
     * Replaces only the first occurrence of each of NSC, StC, EC and TC, in that order, with
     * stage, retries, steps and total. With stage 2, retries 1, steps 2 and total 4, "NSC/StC EC
     * TC" becomes "2/1 2 4". The template must be non-empty, since its first char is read.
     */
    public static final String fillPlaceholders(String template) {
        String result = template;

        // 移除 BOM 字符
        char firstChar = template.charAt(0);
        // A leading byte-order mark from the text resource is dropped before the tokens are
        // searched.
        if(firstChar == '\uFEFF') {
            result = result.substring(1, result.length());
        }

        int index;
        if((index = result.indexOf("NSC")) != -1) {
            result = new StringBuffer(String.valueOf(result.substring(0, index))).append(stage).append(result.substring(index + 3, result.length())).toString();
        }

        if((index = result.indexOf("StC")) != -1) {
            result = new StringBuffer(String.valueOf(result.substring(0, index))).append(retries).append(result.substring(index + 3, result.length())).toString();
        }

        if((index = result.indexOf("EC")) != -1) {
            result = new StringBuffer(String.valueOf(result.substring(0, index))).append(steps).append(result.substring(index + 2, result.length())).toString();
        }

        if((index = result.indexOf("TC")) != -1) {
            result = new StringBuffer(String.valueOf(result.substring(0, index))).append(total).append(result.substring(index + 2, result.length())).toString();
        }

        return result;
    }

    public static final boolean paint(Graphics g) {
        // A false return tells the caller this screen drew nothing; otherwise it covers the whole
        // screen.
        if(!visible) {
            return false;
        } else {
            switch(state) {
                case 1: {
                    paintMain(g);
                    break;
                }
                case 2: {
                    paintSending(g);
                    break;
                }
                case 3: {
                    paintSuccess(g);
                    break;
                }
                case 4: {
                    paintFailed(g);
                    break;
                }
                case 5: {
                    paintCardError(g);
                    break;
                }
                case 6: {
                    paintCancelled(g);
                    break;
                }
                case 7: {
                    paintTamperError(g);
                    break;
                }
            }

            return visible;
        }
    }

    public static final boolean keyPressed(int keyCode) {
        if(!visible) {
            return false;
        } else {
            // While visible, every key is consumed (true is returned), even in the sending state,
            // which ignores keys.
            switch(state) {
                case 1: {
                    handleCommandKey(keyCode);
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    handleExitKey(keyCode);
                    break;
                }
                case 4: {
                    handleCancelKey(keyCode);
                    break;
                }
                case 5: {
                    handleBackKey(keyCode);
                    break;
                }
                case 6: {
                    handleBackOnly(keyCode);
                    break;
                }
                case 7: {
                    handleReturnKey(keyCode);
                    break;
                }
            }

            return true;
        }
    }

    /**
     * Returns true when the saved count already equals stage. Otherwise it copies the saved count
     * into retries, so the page text can show progress, and makes the screen visible.
     */
    public static final boolean checkPayment() {
        byte saved;
        if((saved = SmsHelper.readByte(storeName)) == stage) {
            return true;
        } else {
            retries = saved;
            visible = true;
            return false;
        }
    }

    public static final void setStoreName(String name) {
        storeName = name;
    }

    private static final void loadBackground() {
        // Cached until reset clears it, so the image for the current textIndex is loaded again on
        // the next show.
        if(background == null) {
            background = GraphicsUtil.loadPackedImage(new StringBuffer("bg").append(MenuScreen.textIndex + 1).append("_1").toString());
        }
    }

    private static final void paintMain(Graphics g) {
        loadBackground();
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(background, 0, 0, 0);
        g.setColor(16777215);
        g.setStrokeStyle(0);
        GraphicsUtil.drawPattern(g, 0, 0, screenWidth, screenHeight, 1);
        g.setColor(16493811);
        // Layout is done once per text change because wrapping measures every line.
        if(needLayout) {
            total = steps * stage;
            wrappedText = fillPlaceholders(text);
            lines = GraphicsUtil.wrapLines(wrappedText, screenWidth - 20, GraphicsUtil.defaultFont);
            needLayout = false;
        }

        for(int i = 0; i < lines.length; i++) {
            // Lines are 25 px apart and centred as a block: with 4 lines on a 320 px screen, the
            // first sits at (320 - 100) / 2 = 110, then 135, 160 and 185.
            GraphicsUtil.drawOutlinedString(g, lines[i], screenWidth - font.stringWidth(lines[i]) >> 1, i * 25 + (screenHeight - lines.length * 25 >> 1), 0, 16777215, 0);
        }

        // The left label goes with key -6, which starts the send, and the right label goes with
        // key -7, which closes the screen.
        GraphicsUtil.drawOutlinedString(g, "发送", 3, screenHeight - 23, 0, 16777215, 0);
        GraphicsUtil.drawOutlinedString(g, "退出", screenWidth - 3 - font.stringWidth("退出"), screenHeight - 25, 0, 16777215, 0);
    }

    private static final void paintSending(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.drawString("正在发送信息...", screenWidth / 2, screenHeight / 2 - 8, 17);
        paintProgressBar(g, progress, (screenWidth - 100) / 2, screenHeight - 10, 100, 5, 16777215, 15896053, 16711680);
        // Each repaint advances the bar by one pixel; paintProgressBar wraps it back to 0 once it
        // passes the bar width.
        ++progress;
    }

    private static final void paintProgressBar(Graphics g, int progress, int x, int y, int width, int height, int fillColor, int borderColor, int accentColor) {
        // Only the local copy is reset, then written back to the static field so the next frame
        // starts again from 0.
        if(progress > width) {
            progress = 0;
        }
        MenuScreen2.progress = progress;

        g.setColor(16777200);
        g.fillRect(x, y, width, 4);
        g.setColor(fillColor);
        g.fillRect(x, y, width, 4);
        g.setColor(borderColor);
        g.drawRect(x, y, width, 4);
        g.setColor(accentColor);
        g.fillRect(x + 2, y + 2, progress - 3, 1);
    }

    private static final void paintFailed(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.drawString("发送失败", screenWidth / 2, screenHeight / 2 - g.getFont().getHeight() / 2, 17);
        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, pinning the labels to the lower
        // corners.
        g.drawString("更多", 2, screenHeight - 2, 36);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    private static final void paintCardError(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        drawWrappedText(g, "导致发送失败的原因有可能是:手机卡过期,非移动的电话卡,或余额不足订购费用,您可以联系客服咨询.", screenWidth - 20);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    private static final void paintCancelled(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        drawWrappedText(g, "由于您取消了发送信息,与目标端口失去连接,如果您想付费需要重新启动一次游戏!", screenWidth - 20);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    private static final void paintSuccess(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.drawString("发送成功", screenWidth / 2, screenHeight / 2, 17);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    private static final void paintTamperError(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        // Overwrites text, but needLayout is left unchanged, so the main page keeps its cached
        // lines when -7 returns to state 1.
        total = steps * stage;
        text = "文本中的指令及端口被修改,导致无法付费,请务必还原文本中的内容,多谢您的合作!";
        drawWrappedText(g, text, screenWidth - 20);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    public static final void startSend() {
        // A true result from either check shows the tamper screen and does not start a send.
        if(SmsHelper.isPort("密文不对,请更正")) {
            state = 7;
        } else if(SmsHelper.isCommand("密文不对,请更正")) {
            state = 7;
        } else {
            state = 2;
            (new Thread(new MenuScreen2())).start();
        }
    }

    public final void run() {
        byte result = SmsHelper.sendMessage();
        switch(result) {
            case 0: {
                byte saved;
                // The count is saved and read back, so success depends on the stored value
                // reaching stage. In mode 0 with stage 2, the first send stores 1 and returns to
                // the page; the second stores 2 and shows success.
                SmsHelper.saveByte(storeName, ++retries);
                if((saved = SmsHelper.readByte(storeName)) == stage) {
                    state = 3;
                    if(mode == 1) {
                        PuzzleGame.addPurchasedProp();
                        // In props mode the count is deleted after the prop is granted, so the
                        // next purchase starts again from zero.
                        SmsHelper.deleteData(storeName);
                    }
                } else {
                    state = 1;
                }

                // Forces the page to be rebuilt with the new retries value in its placeholders.
                needLayout = true;
                break;
            }
            case 1: {
                state = 4;
                break;
            }
            case 2: {
                state = 6;
                break;
            }
        }

    }

    private static final void handleCommandKey(int keyCode) {
        switch(keyCode) {
            // After reset, control falls through to the shared break; -6 is the only key that
            // starts a send.
            case -7:
                reset();
            case -2:
            case -1:
            default:
                break;
            case -6:
                startSend();
        }
    }

    private static final void handleCancelKey(int keyCode) {
        if(keyCode == -6) {
            // -6 (the left "更多" label) opens the card-error explanation; -7 goes back to the main
            // page.
            state = 5;
        }

        if(keyCode == -7) {
            state = 1;
        }
    }

    private static final void handleBackKey(int keyCode) {
        switch(keyCode) {
            case -7:
                state = 1;
            case -6:
            default:
                break;
        }
    }

    private static final void handleBackOnly(int keyCode) {
        if(keyCode == -7) {
            state = 1;
        }
    }

    private static final void handleExitKey(int keyCode) {
        if(keyCode == -7) {
            reset();
        }
    }

    private static final void handleReturnKey(int keyCode) {
        if(keyCode == -7) {
            state = 1;
        }
    }

    /**
     * Hides the screen and returns to the main state; paint then returns false until visible is
     * set again.
     */
    private static final void reset() {
        state = 1;
        visible = false;
        background = null;
    }

    /**
     * Breaks text into lines by summing each char's width and drawing a line once the sum reaches
     * width. The char that crosses the limit is left out of that line and starts the next one,
     * while the last char closes the final line. Lines are centred horizontally, and vertically by
     * an estimated line count: text 500 px wide in 220 px gives 500 / 220 + 1 = 3 lines.
     */
    public static final void drawWrappedText(Graphics g, String text, int width) {
        Font font = g.getFont();
        int textLen = text.length();
        int currentWidth = 0;
        int lineStart = 0;
        int lineIndex = 0;
        int totalLines = font.stringWidth(text) / width + 1;
        // Four pixels of spacing are added beneath each font line.
        int lineHeight = font.getHeight() + 4;

        for(int i = 0; i < textLen; i++) {
            currentWidth += font.stringWidth(text.substring(i, i + 1));
            if(currentWidth >= width || i == textLen - 1) {
                int lineLen = i - lineStart;
                if(i == textLen - 1) {
                    lineLen++;
                }

                String line = text.substring(lineStart, lineStart + lineLen);
                int lineWidth = font.stringWidth(line);
                int xPos = screenWidth - lineWidth >> 1;
                int yPos = (screenHeight - totalLines * lineHeight >> 1) + lineHeight * lineIndex;
                g.drawSubstring(line, 0, line.length(), xPos, yPos, 0);
                // The next line starts at i, the char that crossed the limit, but currentWidth
                // restarts at 0 without that char's width.
                lineStart = i;
                currentWidth = 0;
                lineIndex++;
            }
        }
    }

}
