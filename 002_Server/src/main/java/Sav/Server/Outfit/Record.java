/*
 * Handles a registration form by turning its request parameters into statement strings and
 * submitting them one at a time to the session with ss.z. Parameters whose names start with '$'
 * are control fields: $Content and $User name the other fields to use, and $Confirm and $Warning
 * give redirect targets. After each submission the session is checked, and the first failure ends
 * the request on an error page. setRequest and setResponse must be called before call(), because
 * call reads req and the ending helpers use res. Every return in call ends through error, warn or
 * conf, and each of these closes the session.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class Record
implements Service
{
  Session                  ss;
  HttpServletRequest       req;
  HttpServletResponse      res;

  /**
   * Names shown in the "already existent" message of warn; set only inside the $Content branch,
   * which is the only place warn is called from.
   */
  String[]                 data;
  HPage                    hp;
  /**
   * Last statement built or submitted; error() echoes it back to the user.
   */
  String                   statement;

  public
  Record(Session ss)
  {
  this.ss =ss;
  }

  public void setRequest(HttpServletRequest req)
  {
  this.req =req;
  }

  public void setResponse(HttpServletResponse res)
  {
  this.res =res;
  }

  public void call(HPage hp)
  throws IOException
  {
  this.hp =hp;
  hp.setTitle("Registration");
  StringBuffer stmt;
  String attrU, attrC, valU, valC;

  // Both are redirect URLs; when one is null, a plain text page is shown instead.
  String aConfirm =req.getParameter("$Confirm");
  String aWarning =req.getParameter("$Warning");

  attrU =req.getParameter("$User");
  attrC =req.getParameter("$Content");
  // $User and $Content hold the names of other fields; at least one of them must be present.
  if(attrC ==null && attrU ==null)
    {
      error("$Content and $User fields are missing");
      return;
    }

  if(attrU !=null)
    {
      // Indirection: if a field is named by $User's value, that field's value is used; e.g.
      // $User=login and login=ann gives "ann". Otherwise the literal $User value is kept.
      valU =req.getParameter(attrU);   // user (multiple choice)
      if(valU !=null)
        attrU =valU;
    }


  // ---------- attrU = attrU(valU) ----------

  if(attrC !=null)
    {
    if(attrC.charAt(0) =='$')
      {
      error("$Content = $...");
      return;
      }
    String[] key =null, kval =null;
    valC =req.getParameter(attrC);
    // No field carries the content's own value, so valC becomes the "#" marker and the lookup uses
    // the fields listed in $Key instead.
    if (valC ==null)
      {
        valC ="#";
        key =req.getParameterValues("$Key");
        if(key ==null)
          {
            data =new String[1];
            data[0] =attrC;
          }
        else
          {
            // kval[i] holds the value of the field named key[i]; data keeps the key names for the
            // warn message.
            kval =new String[key.length];
            data =new String[key.length];
            for (int i =0; i <key.length; i++)
                {
                  kval[i] =req.getParameter(key[i]);
                  data[i] =key[i];
                }
          }
      }
    else
      {
        data =new String[1];
        data[0] =attrC;
      }

    // ---------- attrC = attrC(valC) ----------

    statement =null;
    StringBuffer attrCall =new StringBuffer();
    // With a direct value, Person=Smith gives "=Person:Smith"; with keys k1 and k2 it gives
    // "=Person:(k1:v1,k2:v2)". Every part first goes through HPage.toZText.
    if (!valC.equals("#"))
      {
        attrCall.append(HPage.toZText(attrC)).append(":").append(HPage.toZText(valC));
        statement ="="+attrCall;
      }
    else
      if(key !=null)
        {
          attrCall.append(HPage.toZText(key[0])).append(":").append(HPage.toZText(kval[0]));
          for (int i =1; i <key.length; i++)
            attrCall.append(",").append(HPage.toZText(key[i])).append(":").append(HPage.toZText(kval[i]));
          statement ="="+HPage.toZText(attrC)+":("+attrCall+")";
        }
    // With "#" and no $Key, no check statement is built, and only the session's existing state is
    // tested.
    if (statement !=null)
      ss.z(statement);
    // Failure means the session reports errors or still holds an unfinished current statement.
    if (ss.hasErrors() || ss.curStatement() !=null)
      {
        error();
        return;
      }

    String rep =ss.report();
    // A non-empty report from the check is treated as existing data, so nothing is recorded.
    if (!rep.equals(""))
      {
        warn(aWarning);
        return;
      }


    // ---------- open new $Content ----------


    StringBuffer attrList =new StringBuffer();
    StringBuffer vlist =new StringBuffer();

    attrList.append(HPage.toZText(attrC));
    vlist.append(valC.equals("#") ? valC : HPage.toZText(valC));

    String param;
    String[] parValues;
    boolean isFirst;
    for(Enumeration e =req.getParameterNames(); e.hasMoreElements();)
        {
          param =(String)e.nextElement();
          // Control fields are skipped. The content field is skipped only when it had a value,
          // because that value is already the first column.
          if(param.charAt(0) =='$') continue;
          if (!valC.equals("#") && attrC.equals(param)) continue;
          attrList.append(";").append(HPage.toZText(param));
          parValues =req.getParameterValues(param);
          vlist.append(";");
          isFirst =true;
          // Empty values are dropped and the rest are joined with commas; e.g. ["x","","y"] gives
          // "x,y". A field with only empty values still adds its ';' so the columns stay aligned.
          for(int i =0; i <parValues.length; i++)
            if (parValues[i].length() !=0)
              {
              if (isFirst ==true) isFirst =false;
              else vlist.append(",");
              vlist.append(HPage.toZText(parValues[i]));
              }
        }
    // Final form: "$rt()<" + names + newline + values + newline + ">".
    stmt =new StringBuffer("$rt()<")
      .append(attrList.toString()).append("\n")
      .append(vlist.toString()).append("\n>");
    statement =stmt.toString();

    ss.z(statement);
    if(ss.hasErrors() || ss.curStatement() !=null)
      {
        error();
        return;
      }
    }

  // ---------- add attributes $User etc. ----------



  if(attrU !=null)
    {
    // Strips one pair of surrounding double quotes, so "\"ann\"" becomes ann. The check lu != 0
    // stops a lone '"' from counting as a pair.
    int lu =attrU.length()-1;
    if(attrU.indexOf('"') ==0 &&
       attrU.lastIndexOf('"') ==lu && lu !=0)
      attrU =attrU.substring(1, lu);
    attrU =HPage.toZText(attrU);
    String attr, val;

    // $Password, $Service and $Info use the same field indirection and quote stripping as $User.
    val =req.getParameter("$Password");
    if (val !=null)
      {
        attr =val;
        val =req.getParameter(attr);   // password (multiple choice)
        if (val !=null) attr =val;
        lu =attr.length()-1;
        if(attr.indexOf('"') ==0 &&
           attr.lastIndexOf('"') ==lu && lu !=0)
          attr =attr.substring(1, lu);
        attr =HPage.toZText(attr);
      }
    else attr =null;
    val =attr;

    String[] svals =req.getParameterValues("$Service");
    if (svals !=null)
      for(int i =0; i <svals.length; i++)
        {
          attr =svals[i];
          String choice =req.getParameter(attr);   // service (multiple choice)
          if (choice !=null) attr =choice;
          lu =attr.length()-1;
          if(attr.indexOf('"') ==0 &&
             attr.lastIndexOf('"') ==lu && lu !=0)
            attr =attr.substring(1, lu);
          attr =HPage.toZText(attr);
          svals[i] =attr;
        }

    String info;
    attr =req.getParameter("$Info");
    if (attr !=null)
      {
        info =req.getParameter(attr);
        if(info !=null) attr =info;
        lu =attr.length()-1;
        if(attr.indexOf('"') ==0 &&
           attr.lastIndexOf('"') ==lu && lu !=0)
          attr =attr.substring(1, lu);
        attr =HPage.toZText(attr);
        info =attr;
      }
    else info =null;
    attr =info;

    // Only the parts present are joined with commas; e.g. password p and info i give
    // "$Password:p,$Info:i". Services are wrapped in braces.
    StringBuffer attrS =new StringBuffer();
    if (val !=null)
      attrS.append("$Password:"+val);
    if (svals !=null)
      {
        if(attrS.length() >0) attrS.append(",");
        attrS.append("$Service:{");
        for(int i =0; i <svals.length; i++)
          {
            if (i >0) attrS.append(",");
            attrS.append(svals[i]);
          }
        attrS.append("}");
      }
    if (attr !=null)
      {
        if(attrS.length() >0) attrS.append(",");
        attrS.append("$Info:"+attr);
      }
    // With none of them present, this yields "$User:ann()".
    statement ="$User:"+attrU+"("+attrS+")";

    ss.z(statement);
    if(ss.hasErrors() || ss.curStatement() !=null)
      {
        error();
        return;
      }
    }

  // ---------- complete ----------

  conf(aConfirm);
  }


  // ---------- Auxiliary ----------


  void error()
  throws IOException
  {
  // Warnings are taken before the session is closed; the page then shows the statement followed by
  // those warnings.
  Warning[] warnings =ss.warnings();
  ss.close();

  PrintWriter pw =hp.writer();
  hp.open();
  pw.println("STATEMENT:<BR />");
  pw.println(HPage.toHTML(statement, true));
  pw.println("<BR />");
  pw.println("ERROR:<BR />");
  HPage.warn(pw, warnings);
  hp.close();
  }

  /**
   * Used for malformed control fields, before any statement exists, so only the message is shown.
   */
  void error(String str)
  throws IOException
  {
  ss.close();
  hp.showString(str);
  }

  void warn(String url)
  throws IOException
  {
  ss.close();

  if(url !=null)
    {
    url =res.encodeRedirectUrl(url);
    res.sendRedirect(url);
    }
  else
    {
    StringBuffer str =new StringBuffer();
    str.append("Data existent already.\n");
    str.append("Please return back and enter new "+data[0]);
    // e.g. data = [k1,k2] gives "...enter new k1, or k2".
    if(data.length >1)
      for(int i =1; i <data.length; i++)
        str.append(", or "+data[i]);
    hp.showString(str.toString());
    }
  }

  void conf(String url)
  throws IOException
  {
  ss.close();

  if(url !=null)
    {
    url =res.encodeRedirectUrl(url);
    res.sendRedirect(url);
    }
  else
    {
    StringBuffer str =new StringBuffer();
    str.append("Data recorded. Thanks!\n");
    str.append("Please return back and continue.");
    hp.showString(str.toString());
    }
  }
}
