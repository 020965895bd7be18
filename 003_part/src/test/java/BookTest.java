/*
 * Runs the Book MIDlet under MicroEmulator without a window and checks the screens it reaches.
 * Before each test a fresh MIDlet is launched. The helpers read the current Displayable from the
 * MIDlet's Display and poll until an expected title or an Alert shows. Each step selects a row or
 * types text, presses one of the MIDlet's own Command fields, then waits for the next screen.
 * Alert dismissal and the check of which commands a screen offers go through the emulator's
 * DisplayAccess, which sees the commands as the device UI lists them.
 */
import static org.junit.Assert.*;

import java.util.Enumeration;
import javax.microedition.lcdui.*;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs of shared/JOBS.md in the edition under test: MicroEmulator starts its Book headless, and
 * each step presses one of the MIDlet's own commands on the screen it shows, as a soft key does.
 */
public class BookTest {
    /**
     * The MIDlet under test, shared by every helper; savedNotesOutliveARestart replaces it after
     * relaunching.
     */
    Book book;

    @Before
    public void start() throws Exception {
        // The cast on the next line relies on this launch leaving Book as the bridge's current
        // MIDlet; waiting for the menu title makes every test begin on the main menu.
        Headless.main(new String[]{"--usesystemclassloader", "Book"});
        book = (Book) MIDletBridge.getCurrentMIDlet();
        shows(book.lstStart.getTitle());
    }

    Displayable current() {
        return Display.getDisplay(book).getCurrent();
    }

    // setCurrent lands a moment later: waits, two seconds at most, for a screen with this title
    Displayable shows(String title) throws InterruptedException {
        // Polls up to 100 times at 20 ms each. The null check lets a screen that never appears
        // fall through to the assertEquals, which reports expected against actual title.
        for (int i = 0; i < 100 && !(current() != null && title.equals(current().getTitle())); i++)
            Thread.sleep(20);
        assertEquals(title, current().getTitle());
        return current();
    }

    String alert() throws InterruptedException {
        // Same two-second poll; if no Alert appears, the cast below throws ClassCastException.
        for (int i = 0; i < 100 && !(current() instanceof Alert); i++)
            Thread.sleep(20);
        return ((Alert) current()).getString();
    }

    String text() {
        // Assumes a verse form keeps its text as a StringItem at index 0.
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    void press(Command c) {
        // Calls the MIDlet's listener directly with the current screen, so a press works even when
        // the screen does not carry that command; offers checks that separately.
        book.commandAction(c, current());
    }

    void choose(int row, Command c) {
        ((List) current()).setSelectedIndex(row, true);
        press(c);
    }

    void type(String s, Command c) {
        ((TextBox) current()).setString(s);
        press(c);
    }

    // an alert's only soft key, pressed as the device does
    void dismiss() {
        // Unlike press, this goes through the emulator's display, so the command reaches whatever
        // listener the Alert itself has.
        DisplayAccess da = MIDletBridge.getMIDletAccess(book).getDisplayAccess();
        // firstElement throws NoSuchElementException if the current UI lists no commands.
        da.commandAction(((CommandUI) da.getCurrentUI().getCommandsUI().firstElement()).getCommand(), current());
    }

    boolean offers(Command c) {
        // Matches by identity, so only the very Command instance counts, not one with the same
        // label.
        Enumeration e = MIDletBridge.getMIDletAccess(book).getDisplayAccess().getCurrentUI().getCommandsUI().elements();
        while (e.hasMoreElements())
            if (((CommandUI) e.nextElement()).getCommand() == c)
                return true;
        return false;
    }

    /**
     * The same row indexes both the section list and book.db.Subs, and the form title ends in page
     * number 1.
     */
    void openSection(int row) throws InterruptedException {
        shows(book.lstStart.getTitle());
        choose(0, book.selectCommand);
        shows("المواضيع");
        choose(row, book.viewCommand);
        shows(book.db.Subs[row] + " 1");
    }

    void saveNote() throws InterruptedException {
        // Keeps the title so that, once the alert closes, the test can check the same verse page
        // came back.
        String title = current().getTitle();
        press(book.addNoteCommand);
        assertEquals("تم الحفظ", alert());
        dismiss();
        shows(title);
    }

    // خرووج on the main menu: the host takes the MIDlet off once it has ended
    void exit() throws InterruptedException {
        // Row 4 is the last main-menu entry; the loop waits until the bridge stops reporting this
        // MIDlet as current.
        choose(4, book.selectCommand);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == book; i++)
            Thread.sleep(20);
        assertNotSame(book, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        // the host pauses the MIDlet when its window is iconified and starts it again on restore
        MIDletBridge.getMIDletAccess(book).pauseApp();
        MIDletBridge.getMIDletAccess(book).startApp();
        // After startApp the main menu must be current again.
        List menu = (List) shows(book.lstStart.getTitle());
        // Accepts either of two titles, so the check holds for both editions.
        assertTrue(menu.getTitle().matches("الجزء (الخامس|السادس) والعشرون"));
        String[] rows = {"تصفح التفسير", "بحث", "قائمة التسجيل", "عن البرنامج", "خرووج"};
        assertEquals(rows.length, menu.size());
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], menu.getString(i));
        assertTrue(offers(book.selectCommand) && offers(book.infoCommand));
    }

    @Test
    public void helpTellsWhatAnEntryDoes() throws Exception {
        choose(1, book.infoCommand);
        assertEquals("هذا الباب يقوم بالبحث عن أي كلمة في جميع محتويات الكتاب", alert());
        dismiss();
        shows(book.lstStart.getTitle());
        choose(4, book.infoCommand);
        assertEquals("الخروج الى قائمة التطبيقات", alert());
    }

    @Test
    public void browseOpensEachSectionAtItsFirstVerse() throws Exception {
        choose(0, book.selectCommand);
        List sections = (List) shows("المواضيع");
        // Three sections. The first opens at verse 32 and the third at verse 1, while every form
        // title starts at page 1.
        assertEquals(3, sections.size());
        assertEquals("غافر", sections.getString(1));
        choose(0, book.viewCommand);
        shows("الزمر[32]~[75] 1");
        assertEquals("[32].", text());
        press(book.returnCommand);
        shows("المواضيع");
        choose(2, book.viewCommand);
        shows("فصلت[1]~[46] 1");
        assertEquals("[1].", text());
    }

    @Test
    public void readOnStepsWrapsAndGoesBack() throws Exception {
        openSection(1);
        // Section 1 starts at verse 1, so page and verse numbers match. Previous on page 1 wraps
        // to page 85, and next on page 85 wraps to page 1.
        press(book.nextCommand);
        shows("غافر 2");
        assertEquals("[2].", text());
        press(book.previousCommand);
        shows("غافر 1");
        press(book.previousCommand);
        shows("غافر 85");
        assertTrue(text().startsWith("[85]. {'فلم يك ينفعهم"));
        press(book.nextCommand);
        shows("غافر 1");
        press(book.returnCommand);
        shows("المواضيع");
        // Reopening the section starts again at page 1, not at the last page read.
        choose(1, book.viewCommand);
        shows("غافر 1");
        press(book.returnMainCommand);
        shows(book.lstStart.getTitle());
    }

    @Test
    public void goToVerseInsideAndOutsideTheSection() throws Exception {
        openSection(1);
        press(book.gotoCommand);
        shows("ادخل رقم الآية");
        // The goto box takes a verse number; in section 1, verse 43 lands on page 43.
        type("43", book.gotoCommand);
        shows("غافر 43");
        assertTrue(text().startsWith("[43]. {'لا جرم'}"));
        press(book.returnMainCommand);
        openSection(0);
        press(book.gotoCommand);
        shows("ادخل رقم الآية");
        // Section 0 holds verses 32 to 75, so 31 and 76 each sit just outside, and empty input is
        // refused too; after each alert the entry box is shown again.
        type("31", book.gotoCommand);
        assertEquals("رقم الاية خارج النطاق", alert());
        dismiss();
        shows("ادخل رقم الآية");
        type("76", book.gotoCommand);
        assertEquals("رقم الاية خارج النطاق", alert());
        dismiss();
        shows("ادخل رقم الآية");
        type("", book.gotoCommand);
        assertEquals("رقم الاية خارج النطاق", alert());
        dismiss();
        shows("ادخل رقم الآية");
        press(book.returnCommand);
        // Returning from the box goes back to the section's page 1.
        shows("الزمر[32]~[75] 1");
    }

    @Test
    public void searchListsEveryHitAndOpensIt() throws Exception {
        choose(1, book.selectCommand);
        shows("البحث عن كلمة");
        // Two hits, opened in list order as verses 45 and 46; return goes from the hit list to the
        // search box.
        type("فرعون", book.searchCommand);
        List hits = (List) shows("بحث");
        assertEquals(2, hits.size());
        assertEquals("غافر", hits.getString(0));
        choose(0, book.viewCommand);
        shows("غافر 45");
        press(book.returnCommand);
        shows("بحث");
        choose(1, book.viewCommand);
        shows("غافر 46");
        assertTrue(text().contains("آل فرعون"));
        press(book.returnCommand);
        shows("بحث");
        press(book.returnCommand);
        shows("البحث عن كلمة");
    }

    @Test
    public void searchForNothingOrAnUnknownWord() throws Exception {
        choose(1, book.selectCommand);
        TextBox box = (TextBox) shows("البحث عن كلمة");
        type("", book.searchCommand);
        // An empty search builds no result list: after 200 ms the same box is still shown and
        // lstSearch is still null.
        Thread.sleep(200);
        assertSame(box, current());
        assertNull(book.lstSearch);
        type("كلمةلاتوجد", book.searchCommand);
        List hits = (List) shows("بحث");
        assertEquals(0, hits.size());
        // An unknown word gives an empty hit list that offers no view command.
        assertFalse(offers(book.viewCommand));
    }

    @Test
    public void savedNotesOutliveARestart() throws Exception {
        openSection(1);
        saveNote();
        press(book.returnCommand);
        shows("المواضيع");
        choose(0, book.viewCommand);
        shows("الزمر[32]~[75] 1");
        press(book.nextCommand);
        shows("الزمر[32]~[75] 2");
        // Second note, on page 2 of section 0; with the first saved note that makes two.
        saveNote();
        // the form still reads its own section after the save
        press(book.nextCommand);
        shows("الزمر[32]~[75] 3");
        // Page 3 of section 0 is verse 34, since that section's first page is verse 32.
        assertEquals("[34].", text());

        press(book.returnMainCommand);
        shows(book.lstStart.getTitle());
        exit();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        book = (Book) MIDletBridge.getCurrentMIDlet();
        shows(book.lstStart.getTitle());
        choose(2, book.selectCommand);
        assertEquals(2, ((List) shows("التسجيلات")).size());
    }

    @Test
    public void notesReopenAndDelete() throws Exception {
        openSection(1);
        press(book.gotoCommand);
        shows("ادخل رقم الآية");
        type("45", book.gotoCommand);
        shows("غافر 45");
        saveNote();
        press(book.returnMainCommand);
        openSection(2);
        saveNote();
        press(book.returnMainCommand);
        shows(book.lstStart.getTitle());
        choose(2, book.selectCommand);
        List notes = (List) shows("التسجيلات");
        assertEquals(2, notes.size());
        // Notes are not assumed to be in any order, so the row is found by its label.
        int row = notes.getString(0).equals("غافر") ? 0 : 1;
        choose(row, book.viewCommand);
        shows("غافر 45");
        assertTrue(text().startsWith("[45]."));
        press(book.returnCommand);
        shows("التسجيلات");
        choose(row, book.deleteCommand);
        assertEquals("تم الحذف", alert());
        dismiss();
        notes = (List) shows("التسجيلات");
        assertEquals(1, notes.size());
        // The remaining note is labelled with the full section name, range included.
        assertEquals("فصلت[1]~[46]", notes.getString(0));
    }

    @Test
    public void thirtyNotesFillTheStore() throws Exception {
        openSection(0);
        // Max_Note saves succeed; the next one raises the full-store alert and leaves the form on
        // the same page.
        for (int i = 0; i < Book.Max_Note; i++)
            saveNote();
        press(book.addNoteCommand);
        assertEquals("الذاكرة ممتلئة", alert());
        dismiss();
        shows("الزمر[32]~[75] 1");
        press(book.returnMainCommand);
        shows(book.lstStart.getTitle());
        choose(2, book.selectCommand);
        assertEquals(Book.Max_Note, ((List) shows("التسجيلات")).size());
    }

    @Test
    public void aboutShowsItsTickerAndReturns() throws Exception {
        choose(3, book.selectCommand);
        shows("هذا البرنامج");
        // The about screen carries a Ticker whose text has a fixed opening.
        assertTrue(current().getTicker().getString().startsWith("تفسير الجلالين"));
        press(book.returnMainCommand);
        shows(book.lstStart.getTitle());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Passes only if the MIDlet stops being current within two seconds.
        exit();
    }
}
