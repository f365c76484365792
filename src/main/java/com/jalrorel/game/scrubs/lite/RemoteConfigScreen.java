/*
 * Adds a start-up step to the base game canvas. It reads a three-field record from a private app
 * file, copies the activation key and id from it and fills a dialog text or a message from a
 * template. If that load fails, startGame enters state 10 and shows an error dialog. Pressing -1
 * there moves to state 11, and the next update posts the key to a remote URL, stores any non-empty
 * reply in the same file, reloads it and starts the game. keyPressed then picks what to show in
 * states 3, 10 and 4 from the loaded fields and the fetch outcome.
 */
package com.jalrorel.game.scrubs.lite;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

class RemoteConfigScreen extends BaseGameCanvas {

    private String errorMessage;
    private String errorAction;
    private String configUrl;
    /**
     * Set only when postForm returns null or no country is known, and never reset, so state 3 then
     * shows the connection error text instead of the offline page.
     */
    private boolean fetchFailed;
    private String offlinePage;
    private String errorTitle;
    /**
     * Holds the last split of the file; replaced with an empty array when the server replies with
     * an empty string.
     */
    private String[] cachedParts;

    // The cached config holds three '|'-separated fields.
    private void loadCachedConfig() throws IOException {
        Activity activity = (Activity) GameHelper.activity;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        FileInputStream input = activity.openFileInput("5NgCb");
        byte[] chunk = new byte[1024];
        int bytesRead;
        // Stops at end of stream (-1) and also on a zero-length read.
        while ((bytesRead = input.read(chunk)) > 0) {
            buffer.write(chunk, 0, bytesRead);
        }
        input.close();
        cachedParts = GameHelper.split(buffer.toString("UTF-8"), '|');
        // A record with any other field count leaves the activation fields unchanged. For "a|b|c",
        // the id becomes "a", the key "b", and "c" fills the third token.
        if (cachedParts.length == 3) {
            activationKey = cachedParts[1];
            activationId = cachedParts[0];
            // Both branches fill the same three tokens from fields 1, 0 and 2; only the template
            // flags and the target string differ.
            if (prefersDialog()) {
                activationDialogText = GameHelper.buildTemplate(false, false);
                activationDialogText = GameHelper.replaceToken(activationDialogText, GameHelper.decode("wcvuuv+n86z/suHE"), cachedParts[1]);
                activationDialogText = GameHelper.replaceToken(activationDialogText, GameHelper.decode("wc/quvK987bpp/K//bjqzw"), cachedParts[0]);
                activationDialogText = GameHelper.replaceToken(activationDialogText, GameHelper.decode("wcrvv+2k56L9ruOwlQ"), cachedParts[2]);
            } else {
                activationMessage = GameHelper.buildTemplate(false, true);
                activationMessage = GameHelper.replaceToken(activationMessage, GameHelper.decode("wcvuuv+n86z/suHE"), cachedParts[1]);
                activationMessage = GameHelper.replaceToken(activationMessage, GameHelper.decode("wc/quvK987bpp/K//bjqzw"), cachedParts[0]);
                activationMessage = GameHelper.replaceToken(activationMessage, GameHelper.decode("wcrvv+2k56L9ruOwlQ"), cachedParts[2]);
            }
        }
    }

    /**
     * Sends the body framed by writeUTF (a two-byte length, then modified UTF-8) and reads one
     * string framed the same way. Returns null only if opening or writing fails; a failed read
     * gives an empty string.
     */
    private String postForm(String url, String body) {
        Object connection = openConnection(url);
        String result = null;
        try {
            URLConnection conn = (URLConnection) connection;
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeUTF(body);
            out.close();
        } catch (Exception e) {
            return result;
        }
        InputStream stream = openInput(connection);
        result = "";
        try {
            DataInputStream in = new DataInputStream(stream);
            result = in.readUTF();
        } catch (Exception e) {
        }
        try {
            stream.close();
        } catch (Exception e) {
        }
        closeConnection(connection);
        return result;
    }

    private void fetchRemoteConfig() {
        String response;
        String country = GameHelper.getCountry();
        if (country != null) {
            // For country "de" the endpoint becomes configUrl followed by "?m=de&game=234".
            String endpoint = new StringBuffer().append(configUrl)
                    .append("?")
                    .append("m=").append(country).append("&game=").append("234")
                    .toString();
            response = postForm(endpoint, new StringBuffer().append(activationKey).append("").toString());
        } else {
            response = null;
        }

        // A null reply marks the fetch failed, an empty reply clears the fields, and any other
        // reply replaces the file.
        if (response == null) {
            fetchFailed = true;
        } else if (response.length() == 0) {
            // Only the in-memory key and id are cleared here; the file is not rewritten.
            cachedParts = new String[0];
            activationKey = null;
            activationId = null;
        } else {
            try {
                byte[] data = response.getBytes("UTF-8");
                // Mode 0 is the private mode, which overwrites any earlier contents.
                FileOutputStream out = ((Activity) GameHelper.activity).openFileOutput("5NgCb", 0);
                out.write(data);
                out.close();
            } catch (Exception e) {
            }
        }
        // Reload errors are ignored and the game starts regardless; state 3 later chooses its
        // message from whatever fields are set.
        try {
            loadCachedConfig();
        } catch (Exception e) {
        }
        // Calls the base start directly, so this class's error dialog is not shown again.
        super.startGame();
    }

    @Override
    void loadStrings() {
        // A failure in the base strings is ignored so the strings below are still decoded.
        try {
            super.loadStrings();
        } catch (Exception ignored) {
        }
        errorMessage = GameHelper.decode("wcWW/ZTk");
        errorAction = GameHelper.decode("wceS4obnk/Y");
        offlinePage = GameHelper.decode("wYfUmcrqmu+d/pb3hOHBqNv7lfqOrs+52LHdvN6y1/ee8NCpxrPB4YLtmPaC8Imnh9G4y6LW9oHgkL7Ws8Guzb/euMzige6D");
        errorTitle = GameHelper.decode("wfy1weGI+9upzK/ArcCly6/Kro76lbXAsNS1waSE9IHzkPiZ6o+v377MrcCl0bTGtZXjiuvLosy43a/BpND+");
        configUrl = GameHelper.decode("wfef65/v1frVttm3w6bIvJL6n+2C4ZPylODOrcKvgOOH9Nuozb/JpcC0m+uK8577leGSvdS63LM");
    }

    @Override
    void startGame() {
        try {
            // A stored value of 1 at index 5 skips the cached load.
            if (GameHelper.readValue(5) != 1L) {
                loadCachedConfig();
            }
            super.startGame();
        } catch (Exception e) {
            state = 10;
            GameHelper.setSoftKeyEnabled(-1, true);
            GameHelper.setSoftKeyEnabled(-2, true);
            // The primary label is offered only when both the key and the id are loaded.
            String primaryLabel = activationKey != null && activationId != null ? errorMessage : null;
            GameHelper.showDialog(errorTitle, primaryLabel, errorAction);
        }
    }

    @Override
    boolean update() {
        if (state == 11) {
            // The fetch runs inside this update call; keyPressed shows the loading text before
            // entering state 11.
            fetchRemoteConfig();
        }
        return super.update();
    }

    @Override
    void keyPressed(int code) {
        switch (state) {
            // Shows the activation text when both fields are set, otherwise the connection error
            // or the offline page.
            case 3:
                state = 1;
                GameHelper.setSoftKeyEnabled(-2, true);
                GameHelper.setSoftKeyEnabled(-1, false);
                if (activationKey != null && activationId != null) {
                    if (prefersDialog()) {
                        GameHelper.setSoftKeyEnabled(-1, true);
                        GameHelper.showDialog(activationDialogText, null, dialogAction);
                    } else {
                        GameHelper.showMessage(activationMessage);
                    }
                } else {
                    state = 1;
                    if (fetchFailed) {
                        GameHelper.showMessage(connectionErrorText);
                    } else {
                        GameHelper.showMessage(offlinePage);
                    }
                }
                break;
            case 10:
                // Key -1 retries the fetch on the next update.
                if (code == -1) {
                    GameHelper.setSoftKeyEnabled(-1, false);
                    GameHelper.setSoftKeyEnabled(-2, false);
                    GameHelper.showMessage(loadingText);
                    state = 11;
                }
                // Key -2 starts the game without fetching when the fields are set, otherwise moves
                // to state 5.
                if (code == -2) {
                    if (activationKey != null && activationId != null) {
                        super.startGame();
                    } else {
                        state = 5;
                    }
                }
                break;
            case 4:
                // Enables both soft keys for the exit prompt shown in state 6.
                state = 6;
                GameHelper.setSoftKeyEnabled(-1, true);
                GameHelper.setSoftKeyEnabled(-2, true);
                GameHelper.showMessage(exitText);
                break;
            default:
                super.keyPressed(code);
        }
    }
}
