/*
 * Shows a form with a scrolling ticker and a fixed text about the application, and supplies the
 * check value that Book.startApp compares before starting.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public class About extends Form{

    /**
     * The ticker scrolls its text across the top of the form once setTicker attaches it in the
     * constructor.
     */
    Ticker TK = new Ticker("تفسير الجلالين للقرآن الكريم          الجزء السادس والعشرون لا تنسونا في الدعاء");

    public About() {

        super("هذا البرنامج");

        setTicker(TK);

        append("هذا التطبيق مجاني لكل مسلم"+"\n\n\n"+
                "إذا وجد اي خطأ يرجى منك ارسال اسم السورة ورقم الآية الى العنوان"
        	   +"\n\n"+"author1@mail.example"
        	   +"\n"+"author2@mail.example"
        	   +"\n"
        		+"هذا التطبيق من مشاريع قسم (J2ME)"
				+" في منتديات الفريق العربي للبرمجة"
				+"\n"
				+"برمجة الأخوة :"
				+"\n"+"سامي عادل"
				+"\n"+"كريم ناصر"+"\n");

    }

    // Check value tested in Book.startApp
    public static int cjp() {
        return 202;
    }

   
}
