/*
 * Builds a form page for one content: a list of its attribute names, plus value lists for the
 * attributes chosen in $Attribute0 and $Attribute. The constructor reads those parameters and
 * calls fill at once. fill runs one "$po(...)" query per list through the session, captures each
 * result from a report printer, stores the warnings and closes the session. show() renders only
 * the stored strings, so it makes no further session calls except checking the commutator.
 */
package Sav.Server.Outfit;

import Sav.TParser.Code;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class Values
{
  Session             ss;
  HttpServletRequest  req;
  HttpServletResponse res;

  String              content;
  String              attribute0;
  String[]            attribute;
  /**
   * Captured report texts; a field stays null when its query was skipped or printed nothing.
   */
  String              sAttrList,
                      value0;
  String[]            value;
  Warning[]           warnings;

  public Values(Session ss,
		HttpServletRequest req,
		HttpServletResponse res)
  throws IOException
  {
  this.ss  =ss;
  this.req =req;
  this.res =res;
  this.content  =req.getParameter("$Content");
  this.attribute0  =req.getParameter("$Attribute0");
  this.attribute =req.getParameterValues("$Attribute");
  fill();
  }

  int countChar(String str, char c)
  {
  int stLen=str.length();
  int n, nc =0, n0 =0;

  for(n =str.indexOf(c, n0); n <stLen && n >0; n =str.indexOf(c, n0+1))
    { nc++; n0 =n; }
  
  return nc;
  }

  public void show()
  throws IOException
  {
  // The form posts back to the same servlet path, into the frame named View; the hidden $Source
  // field marks where the post came from.
  String url =req.getServletPath();
  PrintWriter pw =res.getWriter();

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>Values</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
  pw.println("</HEAD>");
  pw.println("<BODY>");
  pw.print("<FORM ACTION='");
  pw.print(url);
  pw.println("' METHOD='POST' TARGET='View'>");
  pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Values'>");
  pw.print("<INPUT TYPE=HIDDEN NAME='$Content' VALUE='");
  pw.print(Code.toHTMLText(content));
  pw.println("'>");

  pw.println("<TABLE NOWRAP>");
  pw.println("<TR VALIGN=BOTTOM ALIGN=LEFT>");
  pw.print("<TD><B>");
  pw.print(Code.toHTMLText(content));
  pw.println("</B></TD>");
  // Header cells line up with the list cells of the second row: content first, then $Attribute0,
  // then each $Attribute.
  if(attribute0 !=null)
    {
    pw.print("<TD>");
    pw.print(Code.toHTMLText(attribute0));
    pw.println(":");
    pw.println("</TD>");
    }
  if(attribute !=null)
    {
    for(int i =0; i <attribute.length; i++)
      {
      pw.print("<TD>");
      pw.print(Code.toHTMLText(attribute[i]));
      pw.println(":");
      pw.println("</TD>");
      }
    }

  pw.println("</TR>");

  pw.println("<TR VALIGN=TOP ALIGN=LEFT>");
  pw.print("<TD>");
  // The first column lists the attribute names found for the content; the chosen ones come back as
  // $Attribute on the next post.
  HPage.writeList(pw, "$Attribute", sAttrList, 7);
  pw.println("</TD>");
  if(attribute0 !=null)
    {
    pw.println("<TD>");
    HPage.writeList(pw, attribute0, value0, 7);
    pw.println("</TD>");
    }
  if(attribute !=null)
    {
    for(int i =0; i <attribute.length; i++)
      {
      pw.println("<TD>");
      // value[i] may be null when fill stopped early; it is passed on to writeList as it is.
      HPage.writeList(pw, attribute[i], value[i], 7);
      pw.println("</TD>");
      }
    }
  pw.println("</TR>");

  pw.println("</TABLE>");

  pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='View'>");
  pw.println("<INPUT TYPE=RESET VALUE='Reset'>");
  pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Help'>");

  pw.println("</FORM>");

  if (ss.getCommutator().isOff()) 
    pw.println("Process was interrupted and retrieval is not complete possibly.");

  HPage.warn(pw, warnings);
  pw.println("</BODY>");
  pw.println("</HTML>");
  pw.close();
  }


  void fill()
  throws IOException
  {
  // reporter.take() is read right after each query and kept as that query's output.
  ReportString reporter =new ReportString(Navigate.outLimit);
  ss.setReportPrinter(reporter);
  String    rep;


  sAttrList =null;
  if (ss.getCommutator().isOff() !=true)
    {
    // For content Person this asks for $Attribute/($Content:Person():), with the name passed
    // through toZText.
    ss.z("$po($Attribute/($Content:"+HPage.toZText(content)+"():))");
    rep =reporter.take();
    if (rep.length() !=0) sAttrList =rep;
    }

  if (attribute0 !=null)
    {
    // Once the commutator is off or a warning has appeared, every later query is skipped.
    if (ss.getCommutator().isOff() !=true && !ss.hasWarnings())
      {
      ss.z("$po("+HPage.toZText(attribute0)+"/)");
      rep =reporter.take();
      if (rep.length() !=0) value0 =rep;
      }
    }

  if(attribute !=null)
    {
    value =new String[attribute.length];
    String localContext;
    for(int i =0; i <attribute.length; i++)
      if (ss.getCommutator().isOff() ==true || ss.hasWarnings()) break;
      else
        {
        // e.g. attribute Name with content Person gives "$po(Name/(Person:))".
        localContext =HPage.toZText(attribute[i])+"/("+HPage.toZText(content)+":)";
        ss.z("$po("+localContext+")");
        rep =reporter.take();
        if (rep.length() !=0) value[i] =rep;
        }
    }

  // The printer is removed and the warnings are copied before closing, so that show() can still
  // print them.
  ss.clearReportPrinter();
  warnings =ss.warnings();
  ss.close();
  }

}
