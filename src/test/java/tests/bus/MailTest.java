/*
 * Checks the mail composer by the text it delivers: each test runs its sends through a helper that
 * measures the mailbox file named by an environment variable before and after, then asserts on the
 * header and body lines appended in between. The tests rely on that file being where the composer
 * delivers, and the helper fails at once if the variable is unset.
 */
package tests.bus;

import static org.junit.Assert.*;

import com.dallelor.system.MailComposer;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class MailTest {
    /**
     * When the variable is unset the path is "?", so the field can still be built; delivered then
     * fails its assertion before it reads any file.
     */
    private static final File BOX = new File(System.getenv().getOrDefault("STANDIN_MAILBOX", "?"));

    /** Runs the sends and returns what they appended to the mailbox. */
    static String delivered(Runnable sends) throws Exception {
        assertNotNull("STANDIN_MAILBOX must name the mailbox", System.getenv("STANDIN_MAILBOX"));
        // Counts the bytes already in the mailbox so that earlier mail is left out of the result;
        // a missing file counts as zero.
        int before = BOX.exists() ? Files.readAllBytes(BOX.toPath()).length : 0;
        sends.run();
        byte[] all = BOX.exists() ? Files.readAllBytes(BOX.toPath()) : new byte[0];
        // Decodes only the tail past the old length: for example, 120 bytes before and 300 after
        // gives the last 180.
        return new String(all, before, all.length - before);
    }

    @Test
    public void messageToTwoRecipientsIsDelivered() throws Exception {
        String box = delivered(() -> {
            MailComposer m = new MailComposer();
            m.setToAddress(new String[] {"ann@host", "bob@host"});
            m.setSubject("Alarm");
            m.setMessage("tank ");
            m.setMessageHTML("<b>low</b>");
            m.setAttachment("log.txt", null, false);
            assertTrue(m.send());
        });
        assertTrue(box, box.contains("To: ann@host, bob@host\n"));
        assertTrue(box, box.contains("Subject: Alarm\n"));
        assertTrue(box, box.contains("Attachment: log.txt\n"));
        // The plain text "tank " and the HTML "<b>low</b>" end up joined on one body line with
        // nothing added between them.
        assertTrue(box, box.contains("\ntank <b>low</b>\n"));
    }

    @Test
    public void sendAndResetStartAnEmptyMessage() throws Exception {
        File body = File.createTempFile("body", ".txt");
        Files.write(body.toPath(), "from file".getBytes());
        String box = delivered(() -> {
            MailComposer m = new MailComposer();
            m.setToAddress("old@host");
            // reset drops the recipient set before it, and a null or empty To list leaves no To:
            // header at all.
            m.reset();
            m.setToAddress((String) null);
            m.setToAddress(new String[0]);
            m.setCcAddress(new String[] {"cc@host"});
            m.setBccAddress(new String[] {"bcc@host"});
            m.setMessageFile(body.getPath());
            assertTrue(m.send());
            // The first send empties the composer, so a second send with nothing set returns false
            // and delivers nothing.
            assertFalse(m.send());
        });
        body.delete();
        assertFalse(box, box.contains("old@host"));
        assertFalse(box, box.contains("To:"));
        assertTrue(box, box.contains("Cc: cc@host\nBcc: bcc@host\n"));
        // With setMessageFile, the body is the file's contents.
        assertTrue(box, box.contains("\nfrom file\n"));
    }
}
