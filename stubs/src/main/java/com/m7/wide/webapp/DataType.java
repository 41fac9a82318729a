package com.m7.wide.webapp;

import com.m7.wide.LogMgr;
import com.m7.wide.Marker;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.sun.source.tree.ArrayTypeTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.ParameterizedTypeTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.tree.WildcardTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.SourcePositions;
import com.sun.source.util.Trees;

import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.lang.model.element.Modifier;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Stand-in for the host IDE's DataType: a Java type of a web app. Types with a source in the web app
 * are read with the JDK's parser (fields, or getter properties under property access, with the
 * inherited ones, and markers); other types are known by name and, for the JDK's, by class.
 * Arrays and parameterized collections have a component type.
 */
public class DataType {
    private static final Set<String> PRIMITIVES = Set.of("boolean", "byte", "char", "short", "int", "long",
            "float", "double", "void");
    private static final Set<String> NUMERIC = Set.of("byte", "short", "int", "long", "float", "double");

    /** Parses of source files by absolute path, each with the file's time and size then. */
    private static final Map<String, Stamped> PARSES = new ConcurrentHashMap<>();

    private final WebApp mWebApp;
    private final String mName;
    private final DataType mComponent;
    private final File mFile;
    private CompilationUnitTree mUnit;
    private ClassTree mClass;
    private SourcePositions mPositions;
    private boolean mPropertyAccess;

    private DataType(WebApp webApp, String name, DataType component) {
        mWebApp = webApp;
        mName = name;
        mComponent = component;
        mFile = name.endsWith("[]") ? null : new JavaSrcUriResolver(webApp).resolveClass(name);
    }

    static DataType forName(WebApp webApp, String name, DataType context) {
        if (name.endsWith("[]")) {
            DataType c = forName(webApp, name.substring(0, name.length() - 2), context);
            return c == null ? null : new DataType(webApp, c.mName + "[]", c);
        }
        DataType dt = new DataType(webApp, context != null ? context.qualify(name) : name, null);
        return dt.mFile != null || PRIMITIVES.contains(dt.mName) || dt.javaClass() != null ? dt : null;
    }

    public String getName() {
        return mName;
    }

    /** With short names: "Set<Address>", else "java.util.Set<com.x.Address>". */
    public String getDisplayName(boolean shortNames) {
        if (isArray())
            return mComponent.getDisplayName(shortNames) + "[]";
        String n = shortNames ? mName.substring(mName.lastIndexOf('.') + 1) : mName;
        return mComponent == null ? n : n + "<" + mComponent.getDisplayName(shortNames) + ">";
    }

    public DataType getComponentType() {
        return mComponent;
    }

    public boolean isArray() {
        return mName.endsWith("[]");
    }

    public boolean isEnumerable() {
        return isArray() || isA(Collection.class) || isA(Map.class);
    }

    public boolean isString() {
        return "java.lang.String".equals(mName);
    }

    public boolean isNumeric() {
        return NUMERIC.contains(mName) || isA(Number.class);
    }

    public boolean isDate() {
        return isA(Date.class) || isA(Calendar.class);
    }

    public boolean isInterface() {
        return parse() && mClass.getKind() == Tree.Kind.INTERFACE;
    }

    /** Property access: the fields are the getters' properties, else the declared fields. */
    public void setPropertyAccess(boolean propertyAccess) {
        mPropertyAccess = propertyAccess;
    }

    /** Where the type is declared in its source, or null without a source. */
    public Marker getMarker() {
        return parse() ? new Marker(mFile, position(mClass)) : null;
    }

    /** The non-static fields (or properties), the own ones first, then the inherited ones from sources. */
    public List getFields() {
        List<Field> result = new ArrayList<>();
        collectFields(result, false, new HashSet<>());
        return result;
    }

    public Field getField(String name) {
        for (Object o : getFields())
            if (((Field) o).getName().equals(name))
                return (Field) o;
        return null;
    }

    private void collectFields(List<Field> result, boolean inherited, Set<String> seen) {
        if (!parse() || !seen.add(mName))
            return;
        for (Tree m : mClass.getMembers()) {
            if (mPropertyAccess && m instanceof MethodTree) {
                MethodTree mt = (MethodTree) m;
                String prop = getterProperty(mt);
                if (prop != null && !isStatic(mt.getModifiers()))
                    add(result, new Field(prop, mt.getReturnType(), this, inherited, position(mt)));
            } else if (!mPropertyAccess && m instanceof VariableTree) {
                VariableTree v = (VariableTree) m;
                if (!isStatic(v.getModifiers()))
                    add(result, new Field(v.getName().toString(), v.getType(), this, inherited, position(v)));
            }
        }
        if (mClass.getExtendsClause() != null) {
            DataType sup = typeOf(mClass.getExtendsClause());
            sup.mPropertyAccess = mPropertyAccess;
            sup.collectFields(result, true, seen);
        }
    }

    private static void add(List<Field> result, Field field) {
        for (Field f : result)
            if (f.mName.equals(field.mName))
                return;
        result.add(field);
    }

    private static boolean isStatic(ModifiersTree m) {
        return m.getFlags().contains(Modifier.STATIC);
    }

    private int position(Tree t) {
        return (int) mPositions.getStartPosition(mUnit, t);
    }

    /** The property of a getter (getX or isX, no parameters, not void; static or not), else null. */
    public static String getterProperty(Tree m) {
        if (!(m instanceof MethodTree))
            return null;
        MethodTree mt = (MethodTree) m;
        String n = mt.getName().toString(), prop = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : "";
        boolean ok = !prop.isEmpty() && mt.getParameters().isEmpty() && mt.getReturnType() != null
                && !"void".equals(mt.getReturnType().toString());
        return ok ? Introspector.decapitalize(prop) : null;
    }

    /** A parsed Java source: its compilation unit and the positions of its trees. */
    public record Parse(CompilationUnitTree unit, SourcePositions positions) {
    }

    /** Parses a Java source text (syntax only, diagnostics ignored). */
    public static Parse parse(String text) throws IOException {
        return javacParse(null, new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) {
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        });
    }

    private static Parse javacParse(JavaFileManager fm, JavaFileObject source) throws IOException {
        JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, fm, d -> { },
                List.of("-proc:none"), null, List.of(source));
        return new Parse(task.parse().iterator().next(), Trees.instance(task).getSourcePositions());
    }

    private record Stamped(FileTime modified, long size, Parse parse) {
    }

    /** The file's parse, done again only when the file's time or size changed. */
    private static Parse parseFile(File file) throws IOException {
        String key = file.getAbsolutePath();
        FileTime modified = Files.getLastModifiedTime(file.toPath());
        long size = file.length();
        Stamped s = PARSES.get(key);
        if (s == null || !s.modified().equals(modified) || s.size() != size) {
            JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
            try (StandardJavaFileManager fm = jc.getStandardFileManager(null, null, null)) {
                s = new Stamped(modified, size, javacParse(fm, fm.getJavaFileObjects(file).iterator().next()));
            }
            PARSES.put(key, s);
        }
        return s.parse();
    }

    private boolean parse() {
        if (mUnit == null && mFile != null) {
            try {
                Parse p = parseFile(mFile);
                mUnit = p.unit();
                mPositions = p.positions();
                String simpleName = mName.substring(mName.lastIndexOf('.') + 1);
                for (Tree t : mUnit.getTypeDecls())
                    if (t instanceof ClassTree && ((ClassTree) t).getSimpleName().contentEquals(simpleName))
                        mClass = (ClassTree) t;
            } catch (IOException e) {
                LogMgr.getUnhandledExceptionLogger().error("DataType.parse " + mFile, e);
            }
        }
        return mClass != null;
    }

    /** The qualified name of a type name written in this type's source. */
    private String qualify(String n) {
        parse();
        if (mUnit == null || PRIMITIVES.contains(n) || n.contains("."))
            return n;
        List<String> onDemand = new ArrayList<>();
        for (ImportTree i : mUnit.getImports()) {
            String imp = i.getQualifiedIdentifier().toString();
            if (i.isStatic())
                continue;
            if (imp.endsWith("." + n))
                return imp;
            if (imp.endsWith(".*"))
                onDemand.add(imp.substring(0, imp.length() - 1) + n);
        }
        String pkg = mUnit.getPackageName() == null ? "" : mUnit.getPackageName() + ".";
        onDemand.add(0, "java.lang." + n);
        onDemand.add(0, pkg + n);
        for (String c : onDemand)
            if (new JavaSrcUriResolver(mWebApp).resolveClass(c) != null || load(c) != null)
                return c;
        return pkg + n;
    }

    private DataType typeOf(Tree t) {
        switch (t.getKind()) {
        case ARRAY_TYPE:
            DataType c = typeOf(((ArrayTypeTree) t).getType());
            return new DataType(mWebApp, c.mName + "[]", c);
        case PARAMETERIZED_TYPE:
            ParameterizedTypeTree p = (ParameterizedTypeTree) t;
            DataType raw = typeOf(p.getType());
            List<? extends Tree> args = p.getTypeArguments();
            return args.isEmpty() ? raw : new DataType(mWebApp, raw.mName, typeOf(args.get(args.size() - 1)));
        case EXTENDS_WILDCARD:
        case SUPER_WILDCARD:
            return typeOf(((WildcardTree) t).getBound());
        case UNBOUNDED_WILDCARD:
            return new DataType(mWebApp, "java.lang.Object", null);
        default:
            return new DataType(mWebApp, qualify(t.toString()), null);
        }
    }

    private boolean isA(Class<?> c) {
        Class<?> k = javaClass();
        return k != null && c.isAssignableFrom(k);
    }

    private Class<?> javaClass() {
        return mFile == null ? load(mName) : null;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, DataType.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public String toString() {
        return getDisplayName(false);
    }

    /** A field (or property) of a type read from its source. */
    public static class Field {
        private final String mName;
        private final Tree mTypeTree;
        private final DataType mDeclaringType;
        private final boolean mInherited;
        private final int mOffset;

        Field(String name, Tree typeTree, DataType declaringType, boolean inherited, int offset) {
            mName = name;
            mTypeTree = typeTree;
            mDeclaringType = declaringType;
            mInherited = inherited;
            mOffset = offset;
        }

        public String getName() {
            return mName;
        }

        public DataType getType() {
            return mDeclaringType.typeOf(mTypeTree);
        }

        public boolean isInherited() {
            return mInherited;
        }

        /** Where the field is declared (in dt's source or, when inherited, its super type's). */
        public Marker getMarker(DataType dt) {
            return new Marker(mDeclaringType.mFile, mOffset);
        }
    }
}
