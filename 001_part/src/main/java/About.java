/*
 * Builds a Form with a scrolling ticker and a fixed block of Arabic text describing the
 * application.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public class About extends Form {
	Ticker TK=new Ticker("تفسير الجلالين للقرآن الكريم"+ "         الجزء الحامس والعشرون لا تنسونا في الدعاء");	
	/**
	 * Book.startApp compares this value with 202 and calls destroyApp when it differs; as written
	 * it always returns 202.
	 */
	public static int cjp(){
		return 202;
	}

	public About(){
		super("هذا البرنامج");
		setTicker(TK);
		append("هذا التطبيق مجاني لكل مسلم\n\n\n"
				+ "إذا وجد اي خطأ يرجى منك ارسال اسم السورة ورقم الآية الى العنوان\n\n"
				+ "author1@mail.example\nauthor2@mail.example\n"
				+ "هذا التطبيق من مشاريع قسم (J2ME) في منتديات الفريق العربي للبرمجة\n"
				+ "برمجة الأخوة :\n"
				+ "أحمد سالم\n"
				+ "خالد يوسف\n");
	}
}
