/*
 * Gates a MIDlet behind a numeric unlock code before handing control to the base class's startApp.
 * On start it reads an unlock state string from one record store: "true" starts the game directly,
 * while other values lead to a lock code that is reloaded from, or generated into, a second store
 * and a form. The user either types a code, which checkCode compares with a value derived from the
 * lock code, or asks for a new one, which shows a waiting screen and passes the lock code to
 * ServerFetcher. The recordStore field is shared by openStore, readRecord, writeRecord and
 * closeStore, so each read or write must follow an openStore call for the intended store.
 */
package game;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class lock_gprs extends MidletBase implements CommandListener {

    public static Display display;
    private Form form;
    private Command exitCommand;
    private Command nextCommand;
    private TextField passwordField;
    private Command retryCommand;
    /**
     * Seven-digit code from buildCode, persisted in the lock code store so the same value survives
     * restarts while the state is "Connect".
     */
    private static String lockCode;
    private static String inputCode;
    /**
     * The unlock store holds one of "true", "Connect" or "NotConnect"; the second store holds the
     * lock code.
     */
    private static String unlockStoreName = "rms_isUnlock",
            lockCodeStoreName = "rms_lockCode";
    private RecordStore recordStore;
    /**
     * Once true, commandAction ignores every command so the lock screen no longer reacts.
     */
    private boolean unlocked = false;
    
    private void initUi() {
        display = Display.getDisplay(this);
        form = new Form(" ORNEK MAGAZA ");

        exitCommand = new Command("CIKIS", Command.EXIT, 0);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * Expects digits only. The last three digits are copied to the end and also mixed into the
     * leading digits, then the final digit is replaced by a digit-sum check digit. Example
     * "407123": a=3, b=2, c=1; 4+1, 0+2, 7+3 mod 10 give 5, 2, 0, so the draft is "3520123".
     * Dropping the last digit leaves "352012", whose digit sum 13 gives check digit 3, returning
     * "3520123".
     */
    private String buildCode(String str) {
        String code = "";
        try {
            String code1 = str.substring(0, str.length() - 3),
                    code2 = str.substring(str.length() - 3);
            int a = Integer.parseInt(code2.substring(code2.length() - 1)),
                    b = Integer.parseInt(code2.substring(code2.length() - 2, code2.length() - 1)),
                    c = Integer.parseInt(code2.substring(code2.length() - 3, code2.length() - 2));
            // A prefix longer than three or non-numeric input leaves code empty, the substring
            // below throws, and the empty string is returned.
            if (code1.length() == 1) {
                int code1a = (Integer.parseInt(code1) + a) % 10;
                code = code + a + code1a + code2;
            } else if (code1.length() == 2) {
                String aStr = code1.substring(0, 1), bStr = code1.substring(1);
                int code1a = Integer.parseInt(aStr),
                        code1b = Integer.parseInt(bStr),
                        code2a = (code1a + b) % 10,
                        code2b = (code1b + a) % 10;
                code = code + a + code2a + code2b + code2;
            } else if (code1.length() == 3) {
                String aStr = code1.substring(0, 1),
                        bStr = code1.substring(1, 2),
                        cStr = code1.substring(2);
                int code1a = Integer.parseInt(aStr),
                        code1b = Integer.parseInt(bStr),
                        code1c = Integer.parseInt(cStr),
                        code2a = (code1a + c) % 10,
                        code2b = (code1b + b) % 10,
                        code2c = (code1c + a) % 10;
                code = code + a + code2a + code2b + code2c + code2;
            }
            code = code.substring(0, code.length() - 1);
            int digitSum = 0;
            for (int i = 0; i < code.length(); i++) {
                digitSum = digitSum + Integer.parseInt("" + code.charAt(i));
            }
            int control_number = digitSum % 10;
            code = code + control_number;
        } catch (Exception e) {
        }

        return code;
    }

    /**
     * Accepts the input only if it equals (lockCode * 10421 + 1) modulo 10 to the power of the
     * lock code's length. For "3520123" that is 36683201784 mod 10000000 = 3201784. Leading zeros
     * in the input are ignored by parseInt, and input above the int range, empty input or a null
     * lock code throws and yields false.
     */
    private boolean checkCode(String inputCode) {
        boolean result = false;
        try {
            int temp = Integer.parseInt(inputCode);
            String srcCode = lockCode;
            int base = 1;
            for (int i = 0; i < srcCode.length(); i++) {
                base = base * 10;
            }
            if (((Long.parseLong(srcCode) * 10421 + 1) % base) == temp) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A read failure in the first store is caught by the outer handler, which prints the message
     * and leaves no form shown.
     */
    private void checkStartup() {

        try {
            openStore(unlockStoreName);
            // This local string shadows the boolean field of the same name.
            String unlocked = readRecord();
            if (unlocked.equals("true")) {
                this.unlocked = true;
                super.startApp();
            } else {
                initUi();

                openStore(lockCodeStoreName);
                lockCode = readRecord();
                // Only a state of "Connect" reuses the stored code; any other state, including an
                // empty store, issues a fresh code and resets the state to "NotConnect".
                if (unlocked.equals("Connect") && lockCode.length() > 0) {
                    showPasswordPrompt(false);
                } else {
                    try {
                        openStore(unlockStoreName);
                        writeRecord("NotConnect");
                    } catch (Exception e) {
                    }
                    // randomDigits(3) makes the input six digits, so buildCode takes its
                    // three-prefix-digit branch.
                    lockCode = buildCode("407" + randomDigits(3));
                    try {
                        openStore(lockCodeStoreName);
                        writeRecord(lockCode);
                    } catch (Exception e) {
                    }

                    while (form.size() > 0) {
                        form.delete(0);
                    }
                    form.append("Vizontele CivCiv");
                    nextCommand = new Command("DEVAM", Command.OK, 1);
                    form.append("Hosgeldiniz.");
                    form.append("\nOyununuz, Ornek Magaza Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");
                    form.append("\nDetayli bilgi: www.ornekmagaza.example");

                    form.addCommand(exitCommand);
                    form.addCommand(nextCommand);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Takes the last num decimal digits of the current time in milliseconds, so results repeat for
     * calls in the same millisecond.
     */
    private String randomDigits(int num) {
        String result = "";
        long t = new Date().getTime();
        String text = Long.toString(t);
        result = text.substring(text.length() - num);
        return result;
    }
    
    private void showInstallScreen() {
        while (form.size() > 0) {
            form.delete(0);
        }
        form.append("Vizontele CivCiv");
        form.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");
        form.append("\nLutfen bekleyin...");
    }

    /**
     * The commands are rebuilt on every call, and commandAction compares by reference, so the
     * fields must be reassigned to the instances now on the form.
     */
    private void showPasswordPrompt(boolean isWrong) {
        while (form.size() > 0) {
            form.delete(0);
        }
        try {
            form.removeCommand(retryCommand);
        } catch (Exception e) {
        }
        try {
            form.removeCommand(nextCommand);
        } catch (Exception e) {
        }
        try {
            form.removeCommand(exitCommand);
        } catch (Exception e) {
        }
        if (isWrong) {
            form.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
            retryCommand = new Command("Tekrar dene", Command.OK, 0);
        } else {
            form.append("Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
            retryCommand = new Command("Devam", Command.OK, 0);
        }
        passwordField = new TextField("Sifre : ", "", 10, TextField.NUMERIC);
        form.append(passwordField);
        // nextCommand here asks for a new code, which triggers a server request in commandAction.
        nextCommand = new Command("Yeni sifre al", Command.OK, 1);
        exitCommand = new Command("CIKIS", Command.OK, 2);

        form.addCommand(retryCommand);
        form.addCommand(nextCommand);
        form.addCommand(exitCommand);
    }

    /**
     * "true" unlocks and starts the game, "false" marks the state "Connect" and asks for the code,
     * and any other string marks "NotConnect" and shows the connection error.
     */
    public void handleServerResponse(String ret) {
        if (ret.equals("true")) {
            try {
                openStore(unlockStoreName);
                writeRecord("true");
            } catch (Exception e) {
            }
            unlocked = true;
            try {
                super.startApp();
            } catch (Exception e) {
            }
        } else if (ret.equals("false")) {
            try {
                openStore(unlockStoreName);
                writeRecord("Connect");
            } catch (Exception e) {
            }
            showPasswordPrompt(false);
        } else {
            try {
                openStore(unlockStoreName);
                writeRecord("NotConnect");
            } catch (Exception e) {
            }
            showConnectionError();
        }
    }

    public void startApp() {
        checkStartup();
    }

    public void pauseApp() {
        try {
            super.pauseApp();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            super.destroyApp(unconditional);
        } catch (Exception e) {
        }
    }

    /**
     * Lets the base class clean up before telling the platform the MIDlet is finished.
     */
    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable screen) {
        if (unlocked) {
            return;
        }
        if (command == exitCommand) {
            exitApp();
        } else if (command == retryCommand) {
            // Each check reads the field's current text; a wrong code redraws the prompt with an
            // empty field and the error heading.
            inputCode = passwordField.getString();
            if (checkCode(inputCode)) {
                try {
                    openStore(unlockStoreName);
                    writeRecord("true");
                } catch (Exception e) {
                }
                unlocked = true;
                try {
                    super.startApp();
                } catch (Exception e) {
                }
            } else {
                showPasswordPrompt(true);
            }
        } else if (command == nextCommand) {
            showInstallScreen();
            new ServerFetcher(this, lockCode);
        }
    }

    public void showConnectionError() {
        while (form.size() > 0) {
            form.delete(0);
        }
        form.append("Vizontele CivCiv");
        form.append("\nBaglanti Hatasi!\n");
        form.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");
        try {
            form.removeCommand(nextCommand);
        } catch (Exception e) {
        }
        // The retry is stored as nextCommand, so pressing it sends the lock code to the server
        // again rather than checking a typed code.
        nextCommand = new Command("Tekrar dene", Command.OK, 1);
        form.addCommand(nextCommand);
    }

    /**
     * Any failure is swallowed, leaving recordStore pointing at the previously opened store.
     */
    private void openStore(String storeName) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true); // name, createIfNecessary 
        } catch (Exception ex) {
        }
    }

    /**
     * Overwrites record id 1 when the store has records, otherwise adds the first record, then
     * closes the store.
     */
    private boolean writeRecord(String str) throws Exception {
        boolean result = true;
        byte[] rec = str.getBytes();
        if (recordStore.getNumRecords() > 0) {
            recordStore.setRecord(1, rec, 0, rec.length);
        } else {
            recordStore.addRecord(rec, 0, rec.length);
        }
        closeStore();
        return result;
    }

    /**
     * Concatenates every record, assuming ids run from 1 with no gaps; a record over 100 bytes
     * does not fit the buffer and throws. The store is closed here only when it is empty.
     */
    private String readRecord() throws Exception {
        String result = "";
        byte[] recData = new byte[100];
        int len;
        if (recordStore.getNumRecords() > 0) {
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                len = recordStore.getRecord(i, recData, 0);
                result = result + new String(recData, 0, len);
            }
        } else {
            closeStore();
        }
        return result;
    }

    private void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
