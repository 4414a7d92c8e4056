// Stand-in for the Sav Z engine's session, which can't be had. It keeps a base of contents
// (tables) in a file of its own format and runs the subset of Z that this project builds:
// $l, assertions, =, $po, $pt and $rt with selections.
package Sav.Z;

import Sav.Processor.Concept;
import Sav.TParser.Fielder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {
  // A base: content -> key -> attribute -> values.
  LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>> data;
  File dir;
  String name = "Common.ass";
  boolean modify;
  List<Warning> warnings = new ArrayList<>();
  String cur;
  StringBuilder out = new StringBuilder();
  String report = "";
  Writer reportPrinter;
  Writer messagePrinter;
  Status processStatus;
  Status dataLineStatus;
  Commutator commutator = new Commutator();
  Object context;
  String service;
  String user;
  String password;
  int right;

  interface Action {
    void run() throws IOException;
  }

  // A selection: the objects of content whose key is in keys (null: all) and that have one of
  // the values of each condition.
  static class Sel {
    String content;
    Set<String> keys;
    Map<String, Set<String>> conds = new LinkedHashMap<>();
  }

  public Session() {
    this(null);
  }

  public Session(String dir) {
    this.dir = dir == null ? null : new File(dir);
  }

  public void useBase(String name) {
    open(name, false);
    load();
  }

  public void modifyBase(String name) {
    open(name, true);
  }

  void open(String name, boolean modify) {
    if (name != null)
      this.name = name;
    this.modify = modify;
    data = null;
  }

  public String database() {
    return name;
  }

  File file(String path) {
    File f = new File(path);
    return f.isAbsolute() ? f : new File(dir, path);
  }

  @SuppressWarnings("unchecked")
  boolean load() {
    if (data != null)
      return true;
    File f = file(name);
    if (!f.exists()) {
      if (!modify)
        return fail("Base " + name + " is not found");
      data = new LinkedHashMap<>();
      return true;
    }
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
      data = (LinkedHashMap) in.readObject();
      return true;
    } catch (IOException | ClassNotFoundException e) {
      return fail("Base " + name + " can't be read: " + e.getMessage());
    }
  }

  public void close() {
    if (modify && data != null)
      try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(file(name)))) {
        o.writeObject(data);
      } catch (IOException e) {
        message("Base " + name + " can't be saved: " + e.getMessage());
      }
    data = null;
    warnings.clear();
    cur = null;
    report = "";
  }

  boolean fail(String s) {
    warnings.add(new Warning(s));
    message(s);
    return false;
  }

  void message(String s) {
    if (messagePrinter != null)
      try {
        messagePrinter.write(s + "\n");
        messagePrinter.flush();
      } catch (IOException e) {
      }
  }

  public Warning[] warnings() {
    return warnings.toArray(new Warning[0]);
  }

  public boolean hasWarnings() {
    return !warnings.isEmpty();
  }

  public boolean hasErrors() {
    return !warnings.isEmpty();
  }

  public String curStatement() {
    return cur;
  }

  public String report() {
    return report;
  }

  public void setReportPrinter(Writer w) {
    reportPrinter = w;
  }

  public void clearReportPrinter() {
    reportPrinter = null;
  }

  public void setMessagePrinter(Writer w) {
    messagePrinter = w;
  }

  public void setProcessStatus(Status s) {
    processStatus = s;
  }

  public void setDataLineStatus(Status s) {
    dataLineStatus = s;
  }

  public void setCommutator(Commutator c) {
    commutator = c;
  }

  public Commutator getCommutator() {
    return commutator;
  }

  public void setContext(Object context) {
    this.context = context;
  }

  public Object getContext() {
    return context;
  }

  // Names of the contents and attributes of the base.
  public Map<String, Object> base() {
    Map<String, Object> m = new HashMap<>();
    if (load())
      for (String c : data.keySet()) {
        m.put(c, c);
        for (String a : attrs(c))
          m.put(a, a);
      }
    return m;
  }

  /*** Login: a service is open to all unless some $User lists it under $Service. ***/

  public void login(String service) {
    login(service, password, user);
  }

  public void login(String service, String password, String user) {
    this.service = service;
    boolean restricted = false, allowed = false;
    if (load())
      for (Map.Entry<String, LinkedHashMap<String, ArrayList<String>>> u : content("$User").entrySet())
        if (u.getValue().getOrDefault("$Service", new ArrayList<>()).contains(service)) {
          restricted = true;
          allowed |= u.getKey().equals(user)
              && u.getValue().getOrDefault("$Password", new ArrayList<>(List.of(""))).contains(password);
        }
    right = restricted && !allowed ? -1 : 0;
    if (allowed) {
      this.user = user;
      this.password = password;
    }
  }

  public int accessRight() {
    return right;
  }

  public String user() {
    return user;
  }

  public String service() {
    return service;
  }

  /*** Statements. ***/

  public void execute(Script script) {
    run(script, true);
  }

  public void analyse(Script script) {
    run(script, false);
  }

  public void z(String s) {
    if (s != null && !s.isEmpty())
      execute(new Script(s));
  }

  void run(Script script, boolean exec) {
    cur = null;
    for (String st : split(script.text, ';')) {
      if (processStatus != null)
        processStatus.println(st);
      if (!statement(st, exec)) {
        cur = st;
        break;
      }
    }
    if (processStatus != null)
      processStatus.flush();
  }

  boolean statement(String st, boolean exec) {
    try {
      Action a = parse(st);
      if (!exec)
        return true;
      out.setLength(0);
      report = "";
      if (!load())
        return false;
      a.run();
      report = out.toString();
      if (reportPrinter != null)
        reportPrinter.write(report);
      return true;
    } catch (IOException | RuntimeException e) {
      return fail(st + ": " + e.getMessage());
    }
  }

  Action parse(String st) {
    if (st.startsWith("="))
      return printKeys(sel(st.substring(1)));
    if (st.startsWith("$l("))
      return access(unq(inner(st)));
    if (st.startsWith("$po("))
      return printValues(inner(st));
    if (st.startsWith("$pt("))
      return printTables(split(inner(st), ','));
    if (st.startsWith("$rt("))
      return readTables(st);
    return assertion(st);
  }

  Action printKeys(Sel s) {
    return () -> {
      for (String k : select(s).keySet())
        out.append(k).append('\n');
    };
  }

  Action access(String service) {
    return () -> {
      login(service);
      if (right < 0)
        throw new IOException("access to " + service + " is refused");
    };
  }

  // name/ : the keys of a content or all values of an attribute; name/(selection): the values
  // of the attribute over the selected objects.
  Action printValues(String in) {
    int i = need(in, '/');
    String name = unq(in.substring(0, i));
    String rest = in.substring(i + 1).trim();
    if (!rest.isEmpty() && !(rest.startsWith("(") && match(rest, 0) == rest.length() - 1))
      throw syntax(rest);
    Sel s = rest.isEmpty() ? null : sel(rest.substring(1, rest.length() - 1));
    return () -> {
      Set<String> values = new LinkedHashSet<>();
      List<Map<String, ArrayList<String>>> objects = new ArrayList<>();
      if (s != null)
        objects.addAll(select(s).values());
      else if (!content(name).isEmpty())
        values.addAll(content(name).keySet());
      else
        for (Map<String, LinkedHashMap<String, ArrayList<String>>> c : data.values())
          objects.addAll(c.values());
      for (Map<String, ArrayList<String>> o : objects)
        values.addAll(o.getOrDefault(name, new ArrayList<>()));
      for (String v : values)
        out.append(v).append('\n');
    };
  }

  // [$file path,] [selection[, key[, column...]]]
  Action printTables(List<String> args) {
    String path = filePath(args);
    Sel s = args.isEmpty() ? null : sel(args.remove(0));
    String key = args.isEmpty() ? null : unq(args.remove(0));
    List<String> cols = new ArrayList<>();
    for (String c : args)
      cols.add(unq(c));
    return () -> {
      List<Sel> sels = new ArrayList<>();
      if (s != null)
        sels.add(s);
      else
        for (String c : data.keySet())
          if (!Concept.isSpecific(c)) {
            Sel all = new Sel();
            all.content = c;
            sels.add(all);
          }
      File f = path == null ? null : file(path);
      boolean folder = f != null && (s == null || f.isDirectory());
      if (folder)
        f.mkdirs();
      for (Sel t : sels) {
        String text = table(t, key, cols);
        if (f == null)
          out.append(text);
        else
          Files.writeString(folder ? new File(f, t.content + ".tab").toPath() : f.toPath(), text);
      }
    };
  }

  // Takes a leading $file item off the arguments and returns its path, or null.
  static String filePath(List<String> args) {
    return args.size() > 0 && args.get(0).startsWith("$file") ? unq(args.remove(0).substring(5)) : null;
  }

  String table(Sel s, String key, List<String> cols) {
    if (cols.isEmpty())
      cols = new ArrayList<>(attrs(s.content));
    StringBuilder sb = new StringBuilder(key == null ? s.content : key);
    for (String c : cols)
      sb.append(';').append(c);
    sb.append('\n');
    for (Map.Entry<String, LinkedHashMap<String, ArrayList<String>>> o : select(s).entrySet()) {
      sb.append(field(o.getKey()));
      for (String c : cols) {
        sb.append(';');
        List<String> vs = new ArrayList<>();
        for (String v : o.getValue().getOrDefault(c, new ArrayList<>()))
          vs.add(field(v));
        sb.append(String.join(",", vs));
      }
      sb.append('\n');
      if (dataLineStatus != null)
        dataLineStatus.println(o.getKey());
    }
    return sb.toString();
  }

  static String field(String v) {
    return v.matches("(?s).*[;,\"\n].*") ? '"' + v.replace("\"", "\"\"") + '"' : v;
  }

  // $rt($file path[, #key[, #column...]]) or $rt()<table>
  Action readTables(String st) {
    int close = match(st, 3);
    String rest = st.substring(close + 1).trim();
    List<String> args = split(st.substring(4, close), ',');
    String path = filePath(args);
    if (rest.isEmpty() == (path == null) || !rest.isEmpty() && !(rest.startsWith("<") && rest.endsWith(">")))
      throw syntax(st);
    List<Integer> cols = new ArrayList<>();
    for (String a : args)
      if (a.startsWith("#"))
        cols.add(Integer.parseInt(a.substring(1).trim()));
      else
        throw syntax(a);
    int key = cols.isEmpty() ? 0 : cols.remove(0);
    return () -> {
      if (path == null) {
        read(rest.substring(1, rest.length() - 1), key, cols);
        return;
      }
      File f = file(path);
      File[] files = f.isDirectory() ? f.listFiles((d, n) -> n.endsWith(".tab")) : new File[] {f};
      Arrays.sort(files);
      for (File t : files)
        if (t.exists())
          read(Files.readString(t.toPath()), key, cols);
        else
          throw new IOException("file " + path + " is not found");
    };
  }

  void read(String text, int key, List<Integer> cols) {
    List<List<String>> rows = new ArrayList<>();
    for (Fielder l = new Fielder(text, '\n'); l.hasNext(); ) {
      String line = l.nextField();
      if (!line.trim().isEmpty()) {
        List<String> fields = new ArrayList<>();
        for (Fielder f = new Fielder(line); f.hasNext(); )
          fields.add(f.nextField());
        rows.add(fields);
      }
    }
    if (rows.isEmpty())
      return;
    List<String> head = rows.remove(0);
    LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> c =
        data.computeIfAbsent(unq(head.get(key)), n -> new LinkedHashMap<>());
    for (List<String> row : rows) {
      String k = unq(row.get(key));
      if (k.isEmpty())
        continue;
      if (k.equals("#"))
        k = next(c);
      LinkedHashMap<String, ArrayList<String>> o = c.computeIfAbsent(k, n -> new LinkedHashMap<>());
      for (int i = 0; i < row.size() && i < head.size(); i++)
        if (i != key && (cols.isEmpty() || cols.contains(i)))
          for (Fielder f = new Fielder(row.get(i), ','); f.hasNext(); )
            add(o, unq(head.get(i)), unq(f.nextField()));
      if (dataLineStatus != null)
        dataLineStatus.println(k);
    }
  }

  // Content:key(attr:value, attr:{v1,v2}, ...)
  Action assertion(String st) {
    int i = need(st, ':');
    String content = unq(st.substring(0, i));
    String rest = st.substring(i + 1).trim();
    int p = find(rest, '(');
    String key = unq(p < 0 ? rest : rest.substring(0, p));
    if (content.isEmpty() || key.isEmpty() || p >= 0 && match(rest, p) != rest.length() - 1)
      throw syntax(st);
    Map<String, Set<String>> values = p < 0 ? Map.of() : conditions(rest.substring(p + 1, rest.length() - 1));
    return () -> {
      LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> c =
          data.computeIfAbsent(content, n -> new LinkedHashMap<>());
      LinkedHashMap<String, ArrayList<String>> o =
          c.computeIfAbsent(key.equals("#") ? next(c) : key, n -> new LinkedHashMap<>());
      values.forEach((a, vs) -> vs.forEach(v -> add(o, a, v)));
    };
  }

  static void add(Map<String, ArrayList<String>> o, String attr, String v) {
    List<String> vs = o.computeIfAbsent(attr, n -> new ArrayList<>());
    if (!v.isEmpty() && !vs.contains(v))
      vs.add(v);
  }

  static String next(Map<String, ?> c) {
    int n = 0;
    for (String k : c.keySet())
      try {
        n = Math.max(n, Integer.parseInt(k));
      } catch (NumberFormatException e) {
      }
    return String.valueOf(n + 1);
  }

  /*** Selections. ***/

  // Content: then a value, {v1,v2} or *, then any (), : and (attr:values, ...) groups.
  Sel sel(String text) {
    int i = need(text, ':');
    Sel s = new Sel();
    s.content = unq(text.substring(0, i));
    String rest = text.substring(i + 1).trim();
    int end = rest.length();
    for (char c : new char[] {'(', ':'})
      if (find(rest, c) >= 0)
        end = Math.min(end, find(rest, c));
    s.keys = values(rest.substring(0, end));
    for (rest = rest.substring(end).trim(); !rest.isEmpty(); rest = rest.trim())
      if (rest.startsWith(":"))
        rest = rest.substring(1);
      else if (rest.startsWith("(")) {
        int close = match(rest, 0);
        s.conds.putAll(conditions(rest.substring(1, close)));
        rest = rest.substring(close + 1);
      }
      else
        throw syntax(text);
    return s;
  }

  Map<String, Set<String>> conditions(String text) {
    Map<String, Set<String>> m = new LinkedHashMap<>();
    for (String c : split(text, ',')) {
      int i = need(c, ':');
      Set<String> vs = values(c.substring(i + 1));
      if (vs != null)
        m.put(unq(c.substring(0, i)), vs);
    }
    return m;
  }

  // * or nothing: all (null); {v1,v2}: a set; else one value.
  static Set<String> values(String text) {
    text = text.trim();
    if (text.isEmpty() || text.equals("*"))
      return null;
    Set<String> vs = new LinkedHashSet<>();
    if (text.startsWith("{") && text.endsWith("}"))
      for (String v : split(text.substring(1, text.length() - 1), ','))
        vs.add(unq(v));
    else
      vs.add(unq(text));
    return vs;
  }

  LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> content(String name) {
    if (data == null)
      return new LinkedHashMap<>();
    if (!name.equals("$Content"))
      return data.getOrDefault(name, new LinkedHashMap<>());
    // $Content: an object a content, its $Attribute the content's attributes.
    LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> m = new LinkedHashMap<>();
    for (String c : data.keySet())
      m.computeIfAbsent(c, n -> new LinkedHashMap<>()).put("$Attribute", new ArrayList<>(attrs(c)));
    return m;
  }

  Set<String> attrs(String content) {
    Set<String> s = new LinkedHashSet<>();
    for (Map<String, ArrayList<String>> o : content(content).values())
      s.addAll(o.keySet());
    return s;
  }

  LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> select(Sel s) {
    LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> m = new LinkedHashMap<>();
    next:
    for (Map.Entry<String, LinkedHashMap<String, ArrayList<String>>> o : content(s.content).entrySet()) {
      if (s.keys != null && !s.keys.contains(o.getKey()))
        continue;
      for (Map.Entry<String, Set<String>> c : s.conds.entrySet())
        if (Collections.disjoint(o.getValue().getOrDefault(c.getKey(), new ArrayList<>()), c.getValue()))
          continue next;
      m.put(o.getKey(), o.getValue());
    }
    return m;
  }

  /*** Text. ***/

  static IllegalArgumentException syntax(String s) {
    return new IllegalArgumentException("syntax error at " + s);
  }

  // Strips the quotes of a "quoted" or 'quoted' value; a doubled quote inside stands for one.
  static String unq(String s) {
    s = s.trim();
    String q = s.isEmpty() ? "" : s.substring(0, 1);
    if (s.length() > 1 && (q.equals("\"") || q.equals("'")) && s.endsWith(q))
      return s.substring(1, s.length() - 1).replace(q + q, q);
    return s;
  }

  // Index of the first c in s outside quotes, brackets and <...> (where "..." still quotes), or -1.
  static int find(String s, char c) {
    int depth = 0;
    char q = 0;
    boolean table = false;
    for (int i = 0; i < s.length(); i++) {
      char x = s.charAt(i);
      if (q != 0) {
        if (x == q)
          q = 0;
      }
      else if (x == '"' || x == '\'' && !table)
        q = x;
      else if (table)
        table = x != '>';
      else if (x == c && depth == 0)
        return i;
      else if (x == '<')
        table = true;
      else if (x == '(' || x == '{')
        depth++;
      else if (x == ')' || x == '}')
        depth--;
    }
    return -1;
  }

  // Index of the first c in s outside quotes and brackets; a syntax error when there is none.
  static int need(String s, char c) {
    int i = find(s, c);
    if (i < 0)
      throw syntax(s);
    return i;
  }

  // Index of the bracket that closes the one at open.
  static int match(String s, int open) {
    return open + 1 + need(s.substring(open + 1), s.charAt(open) == '(' ? ')' : '}');
  }

  // The text inside f(...), which must end the statement.
  static String inner(String st) {
    int open = st.indexOf('(');
    if (match(st, open) != st.length() - 1)
      throw syntax(st);
    return st.substring(open + 1, st.length() - 1);
  }

  static List<String> split(String s, char sep) {
    List<String> list = new ArrayList<>();
    for (int i = find(s, sep); ; i = find(s, sep)) {
      String part = (i < 0 ? s : s.substring(0, i)).trim();
      if (!part.isEmpty())
        list.add(part);
      if (i < 0)
        return list;
      s = s.substring(i + 1);
    }
  }
}
