/**
 * Scans every topic of every subsection of every section in its own BookDB for a substring,
 * keeping up to Max hits as three parallel index arrays; search fills fixed buffers through find
 * and copies the hits into arrays of exact length.
 */
public class SearchBook {	
	BookDB db=new BookDB();
	byte[] temp1;
	byte[] temp2;
	byte[] temp3;
	final byte Max=100;
	public byte[] Main;
	public byte[] Sub;
	public byte[] Topic;
	public byte length;
	private void find(String text){
		for(byte i=0; i<db.len; i++){
			db.Init(i);
			for(byte ii=0; ii<db.length[i]; ii++){
				db.Init(i,ii);
				for(byte iii=0; iii<db.Topic.length; iii++){
					if(db.Topic[iii].indexOf(text)>=0 && length<Max){
						temp1[length]=i;
						temp2[length]=ii;
						temp3[length++]=iii;
					}
				}
			}
		}
	}
	public void  search(String text){
		length=0;
		temp1=new byte[Max];
		temp2=new byte[Max];
		temp3=new byte[Max];
		find(text);
		// With no hits Main, Sub and Topic keep any arrays from an earlier search, and length 0
		// tells callers to read none of them.
		if(length>0){
			Main=new byte[length];
			Sub=new byte[length];
			Topic=new byte[length];
		}
		for(byte i=0; i<length; i++){
			Main[i]=temp1[i];
			Sub[i]=temp2[i];
			Topic[i]=temp3[i];
		}    
	}
}
