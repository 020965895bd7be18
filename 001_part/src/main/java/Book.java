/*
 * Runs a MIDlet that reads a book through BookDB, searches it with SearchBook and keeps notes in
 * the record store named by File_Note. startApp builds the fixed lists once, and commandAction
 * then routes each command by the screen that raised it. Every path to a topic calls db.Init for a
 * section and subsection, then reads db.Topic and db.offset and sets Selected, SelectedSub, Next
 * and End before viewForm. The screen field remembers which list opened the topic form, so its
 * return command goes back there.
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

public class Book extends MIDlet implements CommandListener  {
	
	/////////Display//////////
	Display dis;
	
	/////////notes////////
	static final int Max_Note=30;
	static final String File_Note="Book";
	/**
	 * One row per saved record, holding section index, subsection index and topic index in that
	 * order; each row is the array returned by getRecord.
	 */
	byte[][] Notes;
	/**
	 * Record IDs in the same order as Notes and lstNote, so a list index maps to the record to
	 * delete.
	 */
	int[] notesID;
	RecordStore rs;
	RecordEnumeration re;
	int notesCount;
	
	/////commands/////
	Command selectCommand=new Command("إختيار",Command.BACK,0);
	Command infoCommand=new Command("تعليمات",Command.SCREEN,0);
	Command gotoCommand=new Command("ذهاب لآية",Command.SCREEN,0);
	Command viewCommand=new Command("عرض",Command.BACK,0);
	Command returnCommand=new Command("عودة",Command.SCREEN,2);
	Command returnMainCommand=new Command("الرئيسية",Command.SCREEN,3);
    Command addNoteCommand=new Command("حفظ الموضوع",Command.SCREEN,2);
    Command deleteCommand=new Command("حذف",Command.SCREEN,1);
	Command nextCommand=new Command("تالي",Command.BACK,0);
	Command searchCommand=new Command("بحث",Command.SCREEN,0);
	Command previousCommand=new Command("سابق",Command.SCREEN,0);
	
	/////////list objects////////
	List lstMenu=new List("المواضيع",List.IMPLICIT);
	List lstStart=new List("الجزء الخامس والعشرون",List.IMPLICIT);
	List lstSubMenu;
	List lstSearch;
	List lstNote;
	
	//////////About Form///////////
	About about=new About();
	
	////////// screens //////////
	Form frmTopic;
	TextBox txtSearch;
	TextBox txtGoto;
	
	//////////data classes///////////
	BookDB db=new BookDB();
	SearchBook ser=new SearchBook();
	
	///////// information //////////
	byte Selected;
	/**
	 * Subsection index; Main resets it to 0, which is the value a note gets when a one-subsection
	 * section opens straight from lstMenu.
	 */
	byte SelectedSub;
	/**
	 * Index into db.Topic of the topic on screen, saved as the third byte of a note.
	 */
	int Next;
	/**
	 * Copy of db.offset taken after each db.Init; the goto handler adds it to the typed number.
	 */
	int offset;
	/**
	 * Last valid index of db.Topic for the loaded subsection; bounds next, previous and goto.
	 */
	byte End;
	/**
	 * 0 for lstMenu, 1 for lstSubMenu, 2 for lstSearch, 3 for lstNote: where the topic form's
	 * return command leads.
	 */
	byte screen;
	
	public Book() {
		dis=Display.getDisplay(this);
	}
    
	////////////////// notes /////////////
	private void startListNotes(){
		lstNote=new List("التسجيلات",List.IMPLICIT);
		try{
			rs=RecordStore.openRecordStore(File_Note,true);//database name , Create/Open
			re=rs.enumerateRecords(null, null, true);
			notesCount=rs.getNumRecords();
			Notes=new byte[notesCount][3];
			notesID=new int[notesCount];
			for(int i=0; i<notesCount; i++){
				Notes[i]=rs.getRecord(re.nextRecordId());// to store each note in the array "Notes"
				db.Init(Notes[i][0],Notes[i][1]);
				lstNote.append(db.Title,null);
			}
			re.reset();
			for(int i=0; i<notesCount; i++)// to store each note ID
				notesID[i]=re.nextRecordId();
			}catch(Exception e){}
			// Delete and view need a selected entry, so they appear only when at least one note
			// exists.
			if(notesCount>0){
				lstNote.addCommand(deleteCommand);
				lstNote.addCommand(viewCommand);
			}
			lstNote.addCommand(returnMainCommand);
	}
	/**
	 * Returns false when the limit is reached or the store throws, so the caller shows an error; a
	 * note is Selected, SelectedSub and Next cast to bytes.
	 */
	private boolean addNote(){
		if(notesCount<Max_Note)
		{
		byte[] b=new byte[3];
		b[0]=Selected;
		b[1]=SelectedSub;
		b[2]=(byte)Next;
        try{
        	rs.addRecord(b,0,b.length); // append this note
        	// startListNotes opens the store again and reloads Notes and notesID with the new
        	// record, so the handle is closed first.
        	rs.closeRecordStore();
        	startListNotes();// refresh the notes list
        	db.Init(Selected,SelectedSub);// reload the open section, which the refresh replaced
        	return true;
        }catch(Exception e){}
		}
        return false;
	}
	/**
	 * i is the lstNote index, turned into a record ID by notesID; the rebuild afterwards shifts
	 * later entries down by one.
	 */
	private boolean deleteNote(int i){
        try{rs.deleteRecord(notesID[i]);
        rs.closeRecordStore();
        startListNotes();
        return true;
        }catch(Exception e){}
        return false;
	}
	public void listNotes(){
		screen=3;
		lstNote.setCommandListener(this);
		dis.setCurrent(lstNote);
	}
	/////////////// notes //////////////////

	
	public void startApp() {
		if(About.cjp()!=202){
			destroyApp(false);
		}
		if(lstStart.size()==0){// a resume after pauseApp finds the screens built
		// Notes load first, then the section list, then the start menu, which also becomes the
		// current screen.
		startListNotes();	
		startMain();
		startMenu();
		}
	}
	public void startMenu(){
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
	public void startMain(){
		 lstMenu.addCommand(viewCommand);
		 lstMenu.addCommand(returnMainCommand);
		 for(int i=0; i<db.len; i++)
				lstMenu.append(db.Subs[i], null);
	}
	/**
	 * Each db.Init(s, i) loads a subsection only to read its title, leaving db on the last one;
	 * the view handler calls db.Init again for the chosen subsection.
	 */
	public void startSubMain(int s){
		 lstSubMenu=new List(db.Subs[s],List.IMPLICIT);
			lstSubMenu.addCommand(returnCommand);
			lstSubMenu.addCommand(returnMainCommand);
			lstSubMenu.addCommand(viewCommand);
			for(int i=0; i<db.length[s]; i++){
				db.Init(s, i);
				lstSubMenu.append(db.Title, null);
			}
		 SubMain();
	}
	public void startTextSearch(){
		txtSearch=new TextBox("البحث عن كلمة","",20,TextField.ANY);//Constraints
		txtSearch.addCommand(searchCommand);
		txtSearch.addCommand(returnCommand);
		textSearch();
	}
	public void textSearch(){
		txtSearch.setCommandListener(this);
		dis.setCurrent(txtSearch);
	}
	
	/**
	 * Entry i of lstSearch matches ser.Main[i], ser.Sub[i] and ser.Topic[i], which the view
	 * handler uses to open the hit.
	 */
	public void startSearch(String s){
		ser.search(s);
	 lstSearch=new List("بحث",List.IMPLICIT);
	 lstSearch.addCommand(returnCommand);
     lstSearch.addCommand(returnMainCommand);
     if(ser.length>0)
    	 lstSearch.addCommand(viewCommand);
	 for(int i=0; i<ser.length; i++)
	 {		db.Init(ser.Main[i],ser.Sub[i]);
	 		lstSearch.append(db.Title, null);
	 }
	Search();
	}
	
	
	private void startGoto(){
		txtGoto=new TextBox("ادخل رقم الآية","",3,TextField.PASSWORD);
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
	 * Resetting SelectedSub here makes a note saved from a one-subsection section record
	 * subsection 0, matching the db.Init(Selected,0) call in the lstMenu handler.
	 */
	public void Main(){
		screen=0;
		SelectedSub=0;
		lstMenu.setCommandListener(this);
		dis.setCurrent(lstMenu);
	}
	
	public void viewForm(int i){
		// The title is the section name plus the 1-based topic number, so index 4 shows as 5; next
		// appears only below End and previous only above 0.
		frmTopic =new Form(lstMenu.getString(Selected)+" "+String.valueOf(i+1));
		frmTopic.append(db.Topic[i]);
		frmTopic.addCommand(returnCommand);
		frmTopic.addCommand(returnMainCommand);
		if(i<End)
			frmTopic.addCommand(nextCommand);
		if(i>0)
			frmTopic.addCommand(previousCommand);
		frmTopic.addCommand(gotoCommand);
		frmTopic.addCommand(addNoteCommand);
		 
		frmTopic.setCommandListener(this);
		dis.setCurrent(frmTopic);
	}
	
	private void showMessage(String Text,AlertType type){
		Alert a = new Alert("",
		Text,null,type);
		a.setTimeout(Alert.FOREVER);
		dis.setCurrent(a);
	}
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	public void commandAction(Command c, Displayable d) {
		if(d==lstStart){
			 if(c==selectCommand || c==List.SELECT_COMMAND){
				 switch(lstStart.getSelectedIndex()){
				 case 0:
					 Main();
					 break;
				 case 1:
					 startTextSearch();
					 break;
				 case 2:
					 listNotes();
					 break;
				 case 3:
					 aboutForm();
					 break;
				 case 4:
					 destroyApp(false);
					 break;
				 }
			 }
			 else if(c==infoCommand){
				 switch(lstStart.getSelectedIndex()){
				 case 0:
					 showMessage("هذا الباب خاص يستعرض مواضيع الكتاب",AlertType.INFO);
					 break;
				 case 1:
					 showMessage("هذا الباب يقوم بالبحث عن أي كلمة في جميع محتويات الكتاب",AlertType.INFO);
					 break;
				 case 2:
					 showMessage("هذا الباب يقوم بعرض جميع قائمة المواضيع التي تم حفظها مسبقا",AlertType.INFO);
					 break;
				 case 3:
					 showMessage("عرض معلومات البرنامج",AlertType.INFO);
					 break;
				 case 4:
					 showMessage("الخروج الى قائمة التطبيقات",AlertType.INFO);
					 break;
					 
				 }
			 }
		}
	 else if(d==about){
		 if(c==returnMainCommand){
			 Menu();
		 }
	 }
     else if(d==lstMenu){
			if (c == viewCommand){
				Selected=(byte)lstMenu.getSelectedIndex();
				db.Init(Selected,0);
				offset=db.offset;
				// A single-subsection section skips lstSubMenu and opens its first topic; screen
				// stays 0 from Main, so return leads to lstMenu.
				if(db.length[Selected]==1){
					Next=0;
				    End=(byte)(db.Topic.length-1);
				    viewForm(Next);
				}
				else{
					 startSubMain(Selected);
				}
			}
			else if(c==returnMainCommand){
				Menu();
			}
		 }
	 else if(d==lstSubMenu){
		 if (c == returnCommand) {
				Main();
			}
			else if (c==returnMainCommand){
				Menu();
			}
		 if (c == viewCommand) {
			 SelectedSub=(byte)lstSubMenu.getSelectedIndex();
			 db.Init(Selected,SelectedSub);
			 offset=db.offset;
			 Next=0;
		    End=(byte)(db.Topic.length-1);
		    viewForm(Next);
		 }
	 }
	 else if(d==lstSearch){
		 if (c == returnCommand) 
			 textSearch();
		 else if (c==returnMainCommand)
			Menu();
		 else if (c==viewCommand){		 
			 int i=lstSearch.getSelectedIndex();
			 Selected=ser.Main[i];
			 SelectedSub=ser.Sub[i];
			 db.Init(ser.Main[i],ser.Sub[i]);
			 offset=db.offset;
			 Next=ser.Topic[i];
			 End=(byte)(db.Topic.length-1);
			 viewForm(Next);
		 }
	 }
	 else if(d==lstNote){
		 if (c ==viewCommand) {
			 int i=lstNote.getSelectedIndex();
			 Selected=Notes[i][0];
			 SelectedSub=Notes[i][1];
			 Next=Notes[i][2];
			 db.Init(Notes[i][0],Notes[i][1]);
			 offset=db.offset;
			 End=(byte)(db.Topic.length-1);
			 viewForm(Next);
		 }
		 else if(c==deleteCommand){
			 if(deleteNote(lstNote.getSelectedIndex())){
				 listNotes();// the alert goes back to the list shown before it
				 showMessage("تم الحذف",AlertType.CONFIRMATION);
			 }
			 else 
				showMessage("خطأ",AlertType.ERROR);
		 }
		 else if (c==returnMainCommand)
				Menu();
	 }
	//////search////////
	 else if(d==txtSearch){
		 if(c==returnCommand)
			 Menu();
		 else if(c==searchCommand){
			 if(txtSearch.getString().length()>0)
				 startSearch(txtSearch.getString());
		 }
	 }
	 else if(d==txtGoto)
	 {
		 if(c==returnCommand)
			 viewForm(Next);
		 else if(c==gotoCommand){
			 int i;
			 try{
				 // The typed number is shifted by offset: with offset 2, typing 5 selects index 7,
				 // accepted only when 7 is at most End.
				 i=Integer.parseInt(txtGoto.getString())+offset;
			 }catch(NumberFormatException e){ i=-1; }// an empty box names no verse
			 if (i>=0 && i<=End) {
			 Next=i;
			 viewForm(Next);
			 }
			 else
				 showMessage("رقم الاية خارج النطاق",AlertType.ERROR);
		 }
	 }
	 else if(d==frmTopic){
		 if(c==returnCommand){
			 // Goes back to the list recorded in screen; the goto box and alerts leave it
			 // unchanged.
			 switch(screen){
			 case 0:{
				 Main();
				}break;
			 case 1:{
				 SubMain();
				}break;
			 case 2:{
				 Search();
				}break;
			 case 3:{
				 listNotes();
				}break;
				 
			 }
		 }
			else if (c==returnMainCommand){
				Menu();
			}
		 	else if(c==gotoCommand){
					startGoto();
		 	}
		 	else if(c==addNoteCommand){
		 		if(notesCount<Max_Note){
			 	if(addNote())
			 		showMessage("تم الحفظ", AlertType.CONFIRMATION);
            
			 	else
			 		showMessage("خطأ",AlertType.ERROR);
		 		}
		 		else
		 			showMessage("الذاكرة ممتلئة",AlertType.ERROR);
		 	}
			else if(c==nextCommand){
				if(Next<End)
					Next++;
				else
					Next=0;
				viewForm(Next);
			}
			else if(c==previousCommand){
				if(Next>0)
					Next--;
				else
					Next=End;
				viewForm(Next);
			}
	 }
}

}
