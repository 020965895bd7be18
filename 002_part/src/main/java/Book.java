/*
 * Runs a MIDlet that browses book topics held by BookDB, grouped into sections and subsections,
 * with a word search through SearchBook and a list of saved bookmarks kept in a record store.
 * Screens are built at start or rebuilt on demand, and commandAction routes each command by which
 * displayable is showing and which command fired. Selected, SelectedSub, Next and End track the
 * open subsection and the topic shown in frmTopic, while screen records which list opened that
 * form so its return command goes back there. Each bookmark is a three-byte record of section,
 * subsection and topic index, capped at Max_Note.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Book extends MIDlet implements CommandListener {

    Display dis;
    /**
     * Upper bound on stored bookmarks, checked both in addNote and before it is called, so a full
     * store gets its own message.
     */
    static final int Max_Note  = 30;
    static final String File_Note="Book";
    /**
     * Notes[i] holds the bytes of the i-th bookmark record and notesID[i] its record ID, both in
     * the order of lstNote's entries, so a list index picks the matching record.
     */
    byte[][] Notes;
    int[] notesID;
    /**
     * rs stays open between calls; addNote and deleteNote close it and startListNotes opens it
     * again.
     */
    RecordStore rs;
    RecordEnumeration re;
    int notesCount;
    Command selectCommand     = new Command("إختيار",Command.BACK,0);
    Command infoCommand       = new Command("تعليمات",Command.SCREEN, 0);
    Command gotoCommand       = new Command("ذهاب لآية",Command.SCREEN,0);
    Command viewCommand       = new Command("عرض",Command.BACK,0);
    Command returnCommand     = new Command("عودة",Command.SCREEN, 2);
    Command returnMainCommand = new Command("الرئيسية",Command.SCREEN,3);
    Command addNoteCommand    = new Command("حفظ الموضوع",Command.SCREEN, 2);
    Command deleteCommand     = new Command("حذف", Command.SCREEN, 1);
    Command nextCommand       = new Command("تالي",Command.BACK,0);
    Command searchCommand     = new Command("بحث",Command.SCREEN,0);
    Command previousCommand   = new Command("سابق",Command.SCREEN,0);
    List lstMenu              = new List("المواضيع",List.IMPLICIT);
    List lstStart             = new List("الجزء السادس والعشرون",List.IMPLICIT);
    List lstSubMenu,lstSearch,lstNote;
    About about               = new About();
    Form  frmTopic;
    TextBox txtSearch,txtGoto;
    BookDB db                 = new BookDB();
    SearchBook ser            = new SearchBook();
    /**
     * 0 for the section list, 1 for the subsection list, 2 for search results, 3 for bookmarks;
     * frmTopic's return command switches on it.
     */
    byte screen;
    /**
     * End is the last topic index of the open subsection, Next the topic index on screen, and
     * offset the shift from a typed verse number to a topic index.
     */
    byte End;
    int Next;
    int offset;
    byte Selected;
    byte SelectedSub;

    public Book(){
        dis=Display.getDisplay(this);
    }

    /**
     * Rebuilds the bookmark list from scratch: a new List object, fresh Notes and notesID arrays,
     * and one entry per record, titled by loading that record's subsection into db.
     */
    private void startListNotes(){
        lstNote   = new List("التسجيلات",List.IMPLICIT);
        try{
            rs=RecordStore.openRecordStore(File_Note,true);
            // With no filter and no comparator the enumeration covers every record in the store.
            re=rs.enumerateRecords(null, null, true);
            notesCount=rs.getNumRecords();
            // Each row is later replaced by the array returned from getRecord.
            Notes = new byte[notesCount][3];
            notesID = new int[notesCount];
            for (int i=0;i<notesCount;i++){
                Notes[i]=rs.getRecord(re.nextRecordId());
                db.Init(Notes[i][0],Notes[i][1]);
                lstNote.append(db.Title,null);
            }
            // A second pass over the same enumeration collects the record IDs in the order the
            // records were read, keeping notesID aligned with Notes and the list.
            re.reset();
            for (int i=0;i<notesCount;i++)
                notesID[i]=re.nextRecordId();
        }
        catch(Exception ee){}
        // Delete and view are offered only when there is at least one bookmark, so their handlers
        // always have a selected entry.
        if (notesCount>0){
            lstNote.addCommand(deleteCommand);
            lstNote.addCommand(viewCommand);
        }
        lstNote.addCommand(returnMainCommand);
    }

    /**
     * Returns false at the cap or on a store error. The topic index is kept as a single byte, next
     * to the section and subsection bytes.
     */
    private boolean addNote(){
        if (notesCount>=Max_Note)
            return false;
        byte[] data=new byte[3];
        data[0]=Selected;
        data[1]=SelectedSub;
        data[2]=(byte)Next;
        try{
            rs.addRecord(data,0,data.length);
            // Closing and reloading rebuilds notesCount and lstNote, so the new bookmark appears
            // and the cap check sees it.
            rs.closeRecordStore();
            startListNotes();
            // The reload leaves db on the last note's section: load the open one again
            db.Init(Selected,SelectedSub);
            return true;
        }
        catch(Exception ee){
            return false;
        }
    }

    /**
     * The list index is mapped through notesID to the record ID, then the list is rebuilt, which
     * shifts later entries up by one.
     */
    private boolean deleteNote(int index){
        try{
            rs.deleteRecord(notesID[index]);
            rs.closeRecordStore();
            startListNotes();
            return true;
        }
        catch(Exception ee){
            return false;
        }
    }

    /**
     * The listener is set again each time because every reload replaces lstNote with a new object.
     */
    public void listNotes(){
        screen=3;
        lstNote.setCommandListener(this);
        dis.setCurrent(lstNote);
    }

    public void startApp() {
        // When the check value differs the MIDlet asks to be destroyed.
        if (About.cjp()!=202)
            destroyApp(false);

        // Notes are loaded before any screen is shown, so rs is open and notesCount is set before
        // addNote can run. A resume after pauseApp finds them built and keeps its screen.
        if (lstStart.size()==0){
            startListNotes();
            startMain();
            startMenu();
        }
    }

    public void startMenu(){
        // The order of the appends below fixes the indexes 0 to 4 that both switches in
        // commandAction use.
        lstStart.addCommand(selectCommand);
        lstStart.addCommand(infoCommand);
	    lstStart.append("تصفح التفسير",null);
	    lstStart.append("بحث",null);
        lstStart.append("قائمة التسجيل",null);
	    lstStart.append("عن البرنامج",null);
	    lstStart.append("خرووج",null);
        Menu();
    }

    public void Menu(){
        lstStart.setCommandListener(this);
        dis.setCurrent(lstStart);
    }

    /**
     * Called once at start, so lstMenu holds one title per section, db.len in all.
     */
    public void startMain(){
        lstMenu.addCommand(viewCommand);
        lstMenu.addCommand(returnMainCommand);
        for (int i=0;i<db.len;i++)
            lstMenu.append(db.Subs[i],null);
    }

    /**
     * Builds a new list titled by the section, calling db.Init for each subsection to read its
     * title, which leaves db on the last one; the view handler loads the chosen one again.
     */
    public void startSubMain(int index){
        lstSubMenu   = new List(db.Subs[index],List.IMPLICIT);
        lstSubMenu.addCommand(returnCommand);
        lstSubMenu.addCommand(returnMainCommand);
        lstSubMenu.addCommand(viewCommand);

        for (int i=0;i<db.length[index];i++){
            db.Init(index,i);
            lstSubMenu.append(db.Title,null);
        }

        SubMain();
    }

    public void startTextSearch(){
        // The query is limited to 20 characters of any kind.
        txtSearch    = new TextBox("البحث عن كلمة","",20,TextField.ANY);
        txtSearch.addCommand(searchCommand);
        txtSearch.addCommand(returnCommand);
        textSearch();
    }

    public void textSearch(){
        txtSearch.setCommandListener(this);
        dis.setCurrent(txtSearch);
    }

    /**
     * ser.search fills the parallel arrays Main, Sub and Topic up to ser.length; each result is
     * titled by its subsection, and view is offered only when there is a result.
     */
    public void startSearch(String text){
        ser.search(text);
        lstSearch   = new List("بحث",List.IMPLICIT);
        lstSearch.addCommand(returnCommand);
        lstSearch.addCommand(returnMainCommand);
        if (ser.length>0)
            lstSearch.addCommand(viewCommand);
        for (int i=0;i<ser.length;i++){
            db.Init(ser.Main[i],ser.Sub[i]);
            lstSearch.append(db.Title,null);
        }
        Search();
    }

    private void startGoto(){
        txtGoto    = new TextBox("ادخل رقم الآية","",3,TextField.PASSWORD);
        // setConstraints replaces the constraints given above, so the three-character box takes
        // digits only.
        txtGoto.setConstraints(TextField.NUMERIC);
        txtGoto.addCommand(gotoCommand);
        txtGoto.addCommand(returnCommand);
        txtGoto.setCommandListener(this);
        dis.setCurrent(txtGoto);
    }

    private void Goto(){
        txtGoto.setCommandListener(this);
        dis.setCurrent(txtGoto);
    }

    private void Search(){
        screen=2;
        lstSearch.setCommandListener(this);
        dis.setCurrent(lstSearch);
    }

    public void SubMain(){
        screen=1;
        lstSubMenu.setCommandListener(this);
        dis.setCurrent(lstSubMenu);
    }

    private void aboutForm(){
        about.addCommand(returnMainCommand);
        about.setCommandListener(this);
        dis.setCurrent(about);
    }

    /**
     * Resetting SelectedSub to 0 matters for a section with a single subsection, which opens
     * without a subsection list and is then bookmarked as subsection 0.
     */
    public void Main(){
        screen=0;
        SelectedSub=0;
        lstMenu.setCommandListener(this);
        dis.setCurrent(lstMenu);
    }

    /**
     * The title is the section name plus a one-based number, so index 0 shows as 1. Next is added
     * only before End and previous only after 0, which is why the form is rebuilt on every move.
     */
    public void viewForm(int index){
        frmTopic=new Form(lstMenu.getString(Selected)+" "+String.valueOf(index+1));
        frmTopic.append(db.Topic[index]);
        frmTopic.addCommand(returnCommand);
        frmTopic.addCommand(returnMainCommand);
        if (index<End)
            frmTopic.addCommand(nextCommand);
        if (index>0)
            frmTopic.addCommand(previousCommand);
        frmTopic.addCommand(gotoCommand);
        frmTopic.addCommand(addNoteCommand);
        frmTopic.setCommandListener(this);
        dis.setCurrent(frmTopic);
    }

    /**
     * The alert stays until the user dismisses it, then the display returns to the screen that was
     * current before it.
     */
    private void showMessage(String text,AlertType type) {
        Alert alrt =new Alert("",text,  null,type);
        alrt.setTimeout(Alert.FOREVER);
        dis.setCurrent(alrt);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Each branch checks disp by identity against a stored screen, so a screen object rebuilt
     * elsewhere must also be the one held in its field.
     */
    public void commandAction(Command comm, Displayable disp) {
        if (disp==lstStart){
            // An implicit List sends SELECT_COMMAND when an entry is picked with the select key,
            // so both commands open the entry.
            if (comm==selectCommand||comm==List.SELECT_COMMAND)
                switch(lstStart.getSelectedIndex())
                {
                    case 0:Main();
                        break;
		    case 1:startTextSearch();
			break;
                    case 2:listNotes();
                        break;
                    case 3:aboutForm();
                        break;
                    case 4:destroyApp(false);
                        break;
                }
            else if (comm==infoCommand)
                switch(lstStart.getSelectedIndex())
                {
                    case 0:showMessage("هذا الباب خاص يستعرض مواضيع الكتاب",AlertType.INFO);
                        break;
		    case 1:showMessage("هذا الباب يقوم بالبحث عن أي كلمة في جميع محتويات الكتاب",AlertType.INFO);
			break;
                    case 2:showMessage("هذا الباب يقوم بعرض جميع قائمة المواضيع التي تم حفظها مسبقا",AlertType.INFO);
                        break;
                    case 3:showMessage("عرض معلومات البرنامج",AlertType.INFO);
                        break;
                    case 4:showMessage("الخروج الى قائمة التطبيقات",AlertType.INFO);
                        break;
                }
        }
        else if (disp==about){
            if (comm==returnMainCommand)
                Menu();
        }
        else if (disp==lstMenu){
            if (comm==viewCommand){ // عرض
                Selected=(byte)lstMenu.getSelectedIndex();
                db.Init(Selected,0);
                offset=db.offset;
                // A section with exactly one subsection opens its first topic directly; screen is
                // still 0 from Main, so returning goes back to lstMenu.
                if (db.length[Selected]==1){
                    Next=0;
                    End=(byte)(db.Topic.length-1);
                    viewForm(Next);
                }
                else
                    startSubMain(Selected);
            }
            else if  (comm==returnMainCommand) //رئيسية
                Menu();
        }
        else if (disp==lstSubMenu){
            if (comm==returnCommand) //خلف
                Main();
            else if (comm==returnMainCommand) //رئيسية
                Menu();
            // The subsection list is loaded into db so End and offset describe it before the form
            // opens at its first topic.
            if (comm==viewCommand){ // عرض
                SelectedSub=(byte)lstSubMenu.getSelectedIndex();
                db.Init(Selected,SelectedSub);
                offset=db.offset;
                Next=0;
                End=(byte)(db.Topic.length-1);
                viewForm(Next);
            }
        }
        else if (disp==lstSearch){
            if (comm==returnCommand) //خلف
                textSearch();
            else if  (comm==returnMainCommand) //رئيسية
                Menu();
            else if (comm==viewCommand){ // عرض
                int index=lstSearch.getSelectedIndex();
                Selected=ser.Main[index];
                SelectedSub=ser.Sub[index];
                db.Init(ser.Main[index],ser.Sub[index]);
                offset=db.offset;
                // The form opens at the topic where the match was found, not at the start of the
                // subsection.
                Next=ser.Topic[index];
                End=(byte)(db.Topic.length-1);
                viewForm(Next);
            }
        }
        else if (disp==lstNote){
            if (comm==viewCommand){ // عرض
                int index=lstNote.getSelectedIndex();
                // The stored bytes restore section, subsection and topic; screen stays 3, so
                // returning goes back to the bookmark list.
                Selected=Notes[index][0];
                SelectedSub=Notes[index][1];
                Next=Notes[index][2];
                db.Init(Notes[index][0],Notes[index][1]);
                offset=db.offset;
                End=(byte)(db.Topic.length-1);
                viewForm(Next);
            }
            else if (comm==deleteCommand){
                if (deleteNote(lstNote.getSelectedIndex())){
                    // The alert returns to the list that was current before it
                    listNotes();
                    showMessage("تم الحذف",AlertType.CONFIRMATION);
                }
                else
                    showMessage("خطأ",AlertType.ERROR);
            }
            else if  (comm==returnMainCommand) //رئيسية
                Menu();
        }
        else if (disp==txtSearch){
            if (comm==returnCommand)
                Menu();
            else if  (comm==searchCommand&&txtSearch.getString().length()>0){
                startSearch(txtSearch.getString());
            }
        }
        else if (disp==txtGoto){
            if (comm==returnCommand) //خلف
                viewForm(Next);
            else if  (comm==gotoCommand){
                // The typed verse number is shifted by the chapter's offset, e.g. 5 with offset -1
                // gives index 4. An empty box names no verse, so it counts as out of range.
                int go;
                try{
                    go=Integer.parseInt(txtGoto.getString())+offset;
                }
                catch(NumberFormatException ee){
                    go=-1;
                }
                // The result must be a topic index of the open subsection, from 0 to End; anything
                // else, including a negative value after the offset, is rejected.
                if (go>=0&&go<=End){
                    Next=go;
                    viewForm(Next);
                }
                else
                    showMessage("رقم الاية خارج النطاق",AlertType.ERROR);
            }
        }
        else if (disp==frmTopic){
            if (comm==returnCommand){ //خلف
                // screen was set by whichever list last opened the form; an unknown value leaves
                // the form showing.
                switch(screen)
                {
                    case 0:Main();
                          break;
                    case 1:SubMain();
                          break;
                    case 2:Search();
                          break;
                    case 3:listNotes();
                          break;
                }
            }
            else if (comm==returnMainCommand) //الرئيسية
                Menu();
            else if (comm==gotoCommand){
                startGoto();
            }
            else if (comm==addNoteCommand){
                // A full store gets its own message here, apart from the generic error that
                // addNote's false result leads to.
                if (notesCount<Max_Note)
                    if (addNote())
                        showMessage("تم الحفظ",AlertType.CONFIRMATION);
                    else
                        showMessage("خطأ",AlertType.ERROR);
                else
                    showMessage("الذاكرة ممتلئة",AlertType.ERROR);
            }
            else if (comm==nextCommand){
                // Moves forward one topic and wraps to the first after the last, e.g. with End 6 a
                // Next of 6 becomes 0.
                if (Next<End)
                    Next=Next+1;
                else
                    Next=0;
                viewForm(Next);
            }
            else if (comm==previousCommand){
                // Moves back one topic and wraps to End before the first, e.g. a Next of 0 with
                // End 6 becomes 6.
                if (Next>0)
                    Next=Next-1;
                else
                    Next=End;
                viewForm(Next);
            }
        }
    }

}
