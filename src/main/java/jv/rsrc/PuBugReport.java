package jv.rsrc;

import java.io.IOException;
import java.util.Calendar;

import jv.number.PuString;
import jv.object.PsConfig;

public class PuBugReport {

	/** Sends an e-mail to the specified address. This only works when e-mail readers
	 * are registered with the operating system.
	 * @param to e-mail address of recipient
	 * @param cc further recipients as CC
	 * @param bcc further recipients as BCC
	 * @param subject subject of the e-mail
	 * @param body body of the e-mail  
	 */
	public static void sendMail(String to, String cc, String bcc, String subject, String body) {
		// Compose mailto URL with query parameters.
		String url ="";
		// The first non-empty field opens the query with "?", every later one joins with "&", e.g.
		// cc and subject give "to?cc=..&subject=..".
		boolean first =true;
		if (to==null)to="";
		url += to;
		// Values are appended as given without encoding, so a "&" or "?" inside cc, subject or
		// body splits the query; callers must encode them first.
		if ((cc!=null) && (cc.length()>0)) {url+=(first)? "?" : "&"; url+="cc="     +cc;	 first=false;}
		if ((bcc!=null)&& (bcc.length()>0)) {url+=(first)? "?" : "&"; url+="bcc="  +bcc;	 first=false;}
		if ((subject!=null)&& (subject.length()>0)) {url+=(first)? "?" : "&"; url+="subject="+subject; first=false;}
		if ((body!=null)&& (body.length()>0)) {url+=(first)? "?" : "&"; url+="body="   +body;  first=false;}

		// on a windows browser, we use the rundll32 procedure.
		try {
			// Runs a Windows shell helper; on other systems exec throws IOException, which is only
			// printed, so the call silently does nothing.
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler Mailto:"+url);
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void sendEmail() {
		String to = PsConfig.getEmail();
		String cc = null;
		String bcc = null;
		String subject ="Bugreport: ";
		
		StringBuffer body = new StringBuffer();
		body.append("JavaView Bugreport\n1. Fill out the following form\n"
			+"2. Save current scene as JVX+JVD and PPM preview,\n"
			+"   and attached those files to this e-mail. (optionally)\n\n\n");
		String author = "";
		PsAuthorInfo info= PsJavaView.getAuthorInfo();
		if ((info!=null)&&(info.getNumAuthors()>0)) 
			author = info.getInfo(0,0)+" "+info.getInfo(0,1);
		body.append("Title       : \n");
		body.append("Found by    : "+author+"\n");
		body.append("Assigned to : Support (or name someone)\n");
		// compose date string:
		Calendar cal = Calendar.getInstance();
		// Calendar months count from 0, hence the +1; parts are not zero-padded, so 5 March gives
		// "-3-5".
		String date		= String.valueOf(cal.get(Calendar.YEAR))+"-"
							+String.valueOf(cal.get(Calendar.MONTH)+1)+ "-"
							+String.valueOf(cal.get(Calendar.DATE));
		body.append("Date(found) : "+date+"\n");
		body.append("Status      : Found\n");
		body.append("Priority    : Normal (High || Normal)\n");
		body.append("Version     : "+PsConfig.getVersion()+"\n");
		body.append("OS          : "+PsConfig.getOSName()  +"\n");
		// Prefers the runtime vendor and version, falling back to the plain java.vendor and
		// java.version pair when java.vm.vendor is absent.
		if (PsConfig.getParameter("java.vm.vendor")!=null)
			body.append("Java VM     : "+PsConfig.getParameter("java.vm.vendor")+" "+PsConfig.getParameter("java.runtime.version")+"\n");
		else  // Java VM info
			body.append("Java VM     : "+PsConfig.getParameter("java.vendor")+" "+PsConfig.getParameter("java.version")+"\n");

		body.append("Description : \n\n\n");

		body.append("Date(Solved): "+String.valueOf(cal.get(Calendar.YEAR))+"-xx-xx\n");
		body.append("Available in: JavaView x.xx.xxx\n");
		body.append("Solution    : \n");

		// URL encoding of spaces and line breaks in the body.
		String bodyStr = PuString.replace(PuString.replace(body.toString(), " ", "%20"), "\n", "%0A");
		sendMail(to,  cc,  bcc,  subject,  bodyStr); 
	}

}
