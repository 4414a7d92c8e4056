/*
 * Turns the View form into one "$pt(...)" query, runs it in the constructor through fill, and
 * keeps the captured report text. request0 holds the content and its selected values, and request
 * holds every other non-control field. show() then renders that text as an HTML table. The first
 * line of the text is a header whose second column decides whether row keys become links. Every
 * later line is a row: its first field is the key, and each further field is split on commas and
 * printed item by item through HPage.toHTMLLink.
 */
package Sav.Server.Outfit;

import Sav.Server.Navigator;
import Sav.TParser.Code;
import Sav.TParser.Fielder;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class View
{
  Session             ss;
  HttpServletRequest  req;
  HttpServletResponse res;
  String              content;
  String[]            attributes;


  String              text;
  Warning[]           warnings;
  /**
   * e.g. content Person with values a,b gives "Person:{a,b}():". With no values it stays
   * "Person:".
   */
  StringBuffer        request0;
  /**
   * Stays null when no other field is sent, so fill leaves out the inner parentheses.
   */
  StringBuffer        request;
  ServletContext      context;

  public
  View(ServletContext context,
       Session ss,
       HttpServletRequest req,
       HttpServletResponse res)
  throws IOException
  {
    this.context =context;
    this.ss =ss;

    this.req =req;
    this.res =res;

    String param;

    content =req.getParameter("$Content");
    attributes =req.getParameterValues("$Attribute");
    request0 =new StringBuffer();
    request0.append(HPage.toZText(content)).append(":");
    String[] values =req.getParameterValues(content);
    if(values !=null)
      {
      if(values.length >1) request0.append("{");
      request0.append(HPage.toZText(values[0]));
      for(int i =1; i <values.length; i++)
        request0.append(",").append(HPage.toZText(values[i]));
      if(values.length >1)  request0.append("}");
      request0.append("():");
      }

    boolean begin =true;
    boolean first =true;
    for(Enumeration e =req.getParameterNames(); e.hasMoreElements(); )
      {
      param =(String)e.nextElement();
      // Control fields are skipped, and so is the content field, since its values are already in
      // request0.
      if(param.charAt(0) =='$') continue;
      if(begin ==true &&
         param.equals(content)) {begin =false; continue;}
      if(first ==true)
        {
          first =false;
          request =new StringBuffer();
        }
      else request.append(",");
      // e.g. city=[Rome], colors=[red,blue] gives "city:Rome,colors:{red,blue}".
      values =req.getParameterValues(param);
      request.append(HPage.toZText(param)).append(":");
      if(values.length >1) request.append("{");
      request.append(HPage.toZText(values[0]));
      for(int i =1; i <values.length; i++)
        request.append(",").append(HPage.toZText(values[i]));
      if(values.length >1) request.append("}");
      }

    fill();
  }

  public
  void show()
  throws IOException
  {
  String url =req.getServletPath();
  PrintWriter pw =res.getWriter();

  pw.println("<HTML>");
  pw.println("<HEAD>");
  pw.println(" <TITLE>View</TITLE>");
  pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
  pw.println("</HEAD>");
  pw.println("<BODY>");

  // the page is always closed, even on an empty result or a failure
  try
    {
    pw.println("<TABLE RULES=ALL BORDER=1>");

    // Returning here still runs the finally block, so an empty result gives an empty but properly
    // closed table.
    if (text.length() ==0)
      return;

    else
      {
      pw.println("<TR ALIGN=LEFT VALIGN=BOTTOM>");
      pw.print("<TD><B>");
      pw.println(Code.toHTMLText(content));
      pw.println("</B></TD>");
      if(attributes !=null)
        {
        for(int i =0; i <attributes.length; i++)
          {
          pw.print("<TD>");
          pw.println(Code.toHTMLText(attributes[i]));
          pw.println("</TD>");
          }
        }
      pw.println("</TR>");

      LineNumberReader br =new LineNumberReader(new StringReader(text));
      String header =br.readLine();
      boolean isPage =false;
      Fielder fields =new Fielder(header);
      if(fields.hasNext())
        {
          // The header's first field is skipped. The second may start with '\', '/' or a
          // two-character prefix such as "//" before "$WebPage", which is why ind advances up to
          // two places.
          fields.nextField();
          if(fields.hasNext())
            {
              String column =fields.nextField();
              int ind =0;
              if(column.charAt(ind) =='\\' || column.charAt(ind) =='/')
                {
                ind++;
                if(column.charAt(ind) =='/') ind++;
                }
              // When true, each row's second field is taken as a link target for the key and is
              // not printed as a column.
              isPage =column.regionMatches(ind, "$WebPage", 0, "$WebPage".length());
            }
        }
      String item;
      for(String row =br.readLine(); row !=null; row =br.readLine())
        {
        // Rendering stops when the commutator turns off, and the finally block then adds the
        // interruption note.
        if (ss.getCommutator().isOff() ==true) break;
        pw.println("<TR ALIGN=LEFT VALIGN=TOP>");
        fields =new Fielder(row);
        if(fields.hasNext())
          {
          String key =fields.nextField(); 
          pw.println("<TD>");
          if(isPage ==true)
            {
            String rref =fields.nextField();
            if(rref.length() >0)
              {
              pw.print("<A HREF='"+HPage.toHTML(rref)+"'");
              pw.print(" TARGET='_blank'");
              pw.print("> ");
              pw.print(Code.toHTMLText(key));
              pw.println("</A>");
              }
            else pw.println(Code.toHTMLText(key));
            }
          else pw.println(Code.toHTMLText(key));
          pw.println("</TD>");
          for(; fields.hasNext(); )
            {
            String value =fields.nextField();
            pw.print("<TD>");
            // Each field is split on commas, and the items are printed through toHTMLLink and
            // joined again with commas.
            Fielder items =new Fielder(value, ',');
            for(boolean isFirst =true; items.hasNext(); )
              {
              item =items.nextField();
              if (isFirst ==true) isFirst =false;
              else pw.print(",");
              pw.print(HPage.toHTMLLink(item));
              }
            pw.println();
            pw.println("</TD>");
            }
          pw.println("</TR>");
          }
        }
      }
    }
  finally
    {
    pw.println("</TABLE>");
    if (ss.getCommutator().isOff()) 
      pw.println("Process was interrupted and retrieval is not complete possibly.");
    HPage.warn(pw, warnings);
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
    }
  }

  void fill()
  throws IOException
  {
  ReportString reporter =new ReportString(Navigate.outLimit);
  ss.setReportPrinter(reporter);

  StringBuffer sb =new StringBuffer();
  // e.g. "$pt(Person:Smith():(city:Rome),Person,$WebPage,Name)"; the result columns are the
  // content, then $WebPage, then each attribute.
  sb.append("$pt(").append(request0);
  if(request !=null) sb.append("(").append(request).append(")");
  sb.append(",").append(HPage.toZText(content));
  // $WebPage is requested only when the base defines it, which is why show() checks the second
  // header column.
  if(ss.base().get("$WebPage") !=null)
    sb.append(",").append("$WebPage");

  if(attributes !=null)
    for(int i =0; i <attributes.length; i++)
      sb.append(",").append(HPage.toZText(attributes[i]));
  sb.append(")");
  String s =sb.toString();

  if (Navigator.debug)
    {
    // In debug mode the exact query is logged along with the session's context value.
    String agent =(String)ss.getContext();
    context.log("Z NAVIGATOR VIEW:(agent="+agent+",request="+s+")");
    }

  ss.z(s);
  text =reporter.take();

  // The printer is cleared and the warnings copied before the session is closed, so show() can
  // print them later.
  ss.clearReportPrinter();
  warnings =ss.warnings();
  ss.close();
  }
}
