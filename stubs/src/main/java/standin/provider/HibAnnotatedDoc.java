package standin.provider;

import com.m7.util.ObjectUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.Marker;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.QueryElem;
import com.m7.wide.webapp.DataType;
import com.m7.wide.webapp.WebApp;
import com.sun.source.tree.AnnotationTree;
import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BinaryTree;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.SourcePositions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.lang.model.element.Modifier;

/**
 * The sample provider's type-based mapping document: the mapping of an entity class read from the
 * JPA-style annotations of its Java source with the JDK's parser (@Entity, @Table(name, schema),
 * @Id, @Column(name), @JoinColumn(name), @ManyToOne, @OneToOne, @OneToMany, @ManyToMany with
 * targetEntity, @NamedQuery(name, query); known by simple name, the sources are only parsed) and
 * modelled in the tags of the mapping documents. Fields (or getters, when @Id is on one) that are
 * neither static nor transient are the properties. Saving writes the changed attributes back
 * into the annotations.
 */
public class HibAnnotatedDoc extends HibMappingDoc {
    private List<Integer> mQueryOffsets = Collections.emptyList();

    public HibAnnotatedDoc(DocumentMetaData metadata, WebApp webApp) {
        super(metadata, webApp);
    }

    public boolean isTypeBased() {
        return true;
    }

    protected String modelText(String javaText) throws DocumentException {
        Source src = new Source(javaText);
        mQueryOffsets = src.mQueryOffsets;
        return src.mXml.toString();
    }

    /** Queries open at their annotation in the source. */
    protected TagElem createTagElem(TagPath path) {
        if (path.getTagNames().size() == 2 && "query".equals(path.getTagName()))
            return new HibQueryElem(this) {
                public Marker getMarker() {
                    int i = getEntity() == null ? -1 : getEntity().getQueries().indexOf(this);
                    return i >= 0 && i < mQueryOffsets.size() ? new Marker(file(), mQueryOffsets.get(i)) : super.getMarker();
                }
            };
        return super.createTagElem(path);
    }

    private File file() {
        return UrlUtil.getUrlFile(getDocumentUrl());
    }

    /**
     * Compares the model with the one of the source on disk and rewrites the annotations of the
     * attributes that differ (adding missing ones before their member); the file is written even
     * when none does, so its change notice follows every save.
     */
    public void saveTypeBasedDocument() throws Exception {
        String text = Files.readString(file().toPath());
        Source src = new Source(text);
        List entities = getEntities();
        EntityElem entity = entities.isEmpty() ? null : (EntityElem) entities.get(0);
        Map<Object, Change> changes = new LinkedHashMap<>();
        for (Slot s : src.mSlots) {
            TagElem tag = entity == null ? null : s.mKey.isEmpty() ? entity : s.mKey.startsWith("#")
                    ? query(entity, Integer.parseInt(s.mKey.substring(1))) : entity.getBeanProperty(s.mKey);
            if (tag == null)
                continue;
            String now = s.mAttr == null ? ((QueryElem) tag).getQueryString() : NestedTagAttrUtil.getFixedAttrValue(tag, s.mAttr);
            if (Objects.equals(now, s.mValue))
                continue;
            Object key = s.mAnn != null ? s.mAnn : List.of(s.mOwner, s.mAnnName);
            changes.computeIfAbsent(key, k -> new Change(s)).mValues.put(s.mElement,
                    now == null ? null : s.mClassLit ? now + ".class" : quote(now));
        }
        List<int[]> ranges = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Change c : changes.values())
            c.edit(src, ranges, texts);
        StringBuilder sb = new StringBuilder(text);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < ranges.size(); i++)
            order.add(i);
        // from the end, a rewrite before an insertion at the same place
        order.sort((a, b) -> ranges.get(a)[0] != ranges.get(b)[0] ? ranges.get(b)[0] - ranges.get(a)[0]
                : ranges.get(b)[1] - ranges.get(a)[1]);
        for (int i : order)
            sb.replace(ranges.get(i)[0], ranges.get(i)[1], texts.get(i));
        write(file(), sb.toString());
    }

    private static TagElem query(EntityElem entity, int i) {
        List<QueryElem> queries = entity.getQueries();
        return i < queries.size() ? queries.get(i) : null;
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }

    private static boolean is(AnnotationTree a, String name) {
        String type = a.getAnnotationType().toString();
        return type.substring(type.lastIndexOf('.') + 1).equals(name);
    }

    private static AnnotationTree ann(ModifiersTree mods, String name) {
        for (AnnotationTree a : mods.getAnnotations())
            if (is(a, name))
                return a;
        return null;
    }

    /** The element's expression (a lone argument is "value"), or null. */
    private static ExpressionTree arg(AnnotationTree a, String element) {
        for (ExpressionTree e : a.getArguments()) {
            if (!(e instanceof AssignmentTree))
                return "value".equals(element) ? e : null;
            if (((AssignmentTree) e).getVariable().toString().equals(element))
                return ((AssignmentTree) e).getExpression();
        }
        return null;
    }

    /** Strings (also concatenated), Name.class as Name, anything else as written. */
    private static String value(ExpressionTree e) {
        if (e instanceof LiteralTree)
            return String.valueOf(((LiteralTree) e).getValue());
        if (e instanceof BinaryTree && e.getKind() == Tree.Kind.PLUS)
            return value(((BinaryTree) e).getLeftOperand()) + value(((BinaryTree) e).getRightOperand());
        if (e instanceof MemberSelectTree && ((MemberSelectTree) e).getIdentifier().contentEquals("class"))
            return ((MemberSelectTree) e).getExpression().toString();
        return e.toString();
    }

    /** An attribute of the model and the annotation element it comes from. */
    private static class Slot {
        String mKey;   // "" the class, "#i" the i-th query, else the property name
        String mAttr;  // the (nested) attribute, null for the query text
        Tree mOwner;
        AnnotationTree mAnn;
        String mAnnName, mElement, mValue;
        boolean mClassLit;
    }

    /** The changed elements of one annotation (element to source expression, null to remove). */
    private static class Change {
        final Slot mSlot;
        final Map<String, String> mValues = new LinkedHashMap<>();

        Change(Slot slot) {
            mSlot = slot;
        }

        void edit(Source src, List<int[]> ranges, List<String> texts) {
            List<String> args = new ArrayList<>();
            Map<String, String> values = new LinkedHashMap<>(mValues);
            AnnotationTree a = mSlot.mAnn;
            if (a != null)
                for (ExpressionTree e : a.getArguments()) {
                    String el = e instanceof AssignmentTree ? ((AssignmentTree) e).getVariable().toString() : "value";
                    if (!values.containsKey(el))
                        args.add(src.text(e));
                    else if (values.get(el) != null)
                        args.add(el + " = " + values.get(el));
                    values.remove(el);
                }
            values.forEach((el, v) -> {
                if (v != null)
                    args.add(el + " = " + v);
            });
            String s = "@" + (a != null ? src.text(a.getAnnotationType()) : mSlot.mAnnName)
                    + (args.isEmpty() ? "" : "(" + String.join(", ", args) + ")");
            if (a != null) {
                ranges.add(new int[] {src.start(a), src.end(a)});
                texts.add(s);
            } else if (!args.isEmpty()) {
                int at = src.start(mSlot.mOwner), line = src.mText.lastIndexOf('\n', at - 1) + 1;
                ranges.add(new int[] {at, at});
                texts.add(s + "\n" + src.mText.substring(line, at));
            }
        }
    }

    /** A Java source parsed into the model's XML text and its slots. */
    private class Source {
        final String mText;
        final StringBuilder mXml = new StringBuilder();
        final List<Slot> mSlots = new ArrayList<>();
        final List<Integer> mQueryOffsets = new ArrayList<>();
        private CompilationUnitTree mUnit;
        private SourcePositions mPositions;
        private String mPackage;

        Source(String text) throws DocumentException {
            mText = text;
            DataType.Parse parse;
            try {
                parse = DataType.parse(text);
            } catch (IOException e) {
                throw new DocumentException("Cannot parse " + getDocumentUrl() + ": " + e, e);
            }
            mUnit = parse.unit();
            mPositions = parse.positions();
            mPackage = mUnit.getPackageName() == null ? null : mUnit.getPackageName().toString();
            ClassTree cls = null;
            for (Tree t : mUnit.getTypeDecls())
                if (cls == null && t instanceof ClassTree && ann(((ClassTree) t).getModifiers(), "Entity") != null)
                    cls = (ClassTree) t;
            boolean propertyAccess = false;
            for (Tree m : cls == null ? List.<Tree>of() : cls.getMembers())
                propertyAccess |= DataType.getterProperty(m) != null && ann(((MethodTree) m).getModifiers(), "Id") != null;
            mXml.append("<hibernate-mapping").append(attr("package", mPackage))
                    .append(attr("default-access", propertyAccess ? null : "field")).append(">\n");
            if (cls != null)
                entity(cls, propertyAccess);
            mXml.append("</hibernate-mapping>\n");
        }

        private void entity(ClassTree cls, boolean propertyAccess) {
            ModifiersTree mods = cls.getModifiers();
            AnnotationTree table = ann(mods, "Table");
            DataType dt = getWebApp().getDataType((mPackage == null ? "" : mPackage + ".") + cls.getSimpleName(), null);
            if (dt != null)
                dt.setPropertyAccess(propertyAccess);
            mXml.append("    <class").append(attr("name", cls.getSimpleName().toString()))
                    .append(slot("", "table", cls, table, "Table", "name", null))
                    .append(slot("", "schema", cls, table, "Table", "schema", null)).append(">\n");
            for (Tree m : cls.getMembers()) {
                String name = propertyAccess ? DataType.getterProperty(m)
                        : m instanceof VariableTree ? ((VariableTree) m).getName().toString() : null;
                ModifiersTree mm = name == null ? null : m instanceof VariableTree ? ((VariableTree) m).getModifiers()
                        : ((MethodTree) m).getModifiers();
                Set<Modifier> flags = mm == null ? null : mm.getFlags();
                if (mm == null || flags.contains(Modifier.STATIC) || flags.contains(Modifier.TRANSIENT) || ann(mm, "Transient") != null)
                    continue;
                String rel = ann(mm, "ManyToOne") != null ? "ManyToOne" : ann(mm, "OneToOne") != null ? "OneToOne"
                        : ann(mm, "OneToMany") != null ? "OneToMany" : ann(mm, "ManyToMany") != null ? "ManyToMany" : null;
                mXml.append("        ");
                if (rel == null) {
                    String tag = ann(mm, "Id") != null ? "id" : "property";
                    mXml.append("<").append(tag).append(attr("name", name))
                            .append(slot(name, "column", m, ann(mm, "Column"), "Column", "name", null)).append("/>\n");
                } else if (rel.endsWith("ToOne")) {
                    DataType type = fieldType(dt, name);
                    String tag = rel.equals("ManyToOne") ? "many-to-one" : "one-to-one";
                    mXml.append("<").append(tag).append(attr("name", name))
                            .append(slot(name, "class", m, ann(mm, rel), rel, "targetEntity", type == null ? null : type.getName()))
                            .append(slot(name, "column", m, ann(mm, "JoinColumn"), "JoinColumn", "name", null)).append("/>\n");
                } else {
                    String child = rel.equals("OneToMany") ? "one-to-many" : "many-to-many";
                    DataType type = fieldType(dt, name), c = type == null ? null : type.getComponentType();
                    mXml.append("<set").append(attr("name", name)).append("><").append(child)
                            .append(slot(name, child + "/class", m, ann(mm, rel), rel, "targetEntity", c == null ? null : c.getName()))
                            .append("/></set>\n");
                }
            }
            mXml.append("    </class>\n");
            for (AnnotationTree a : mods.getAnnotations())
                if (is(a, "NamedQuery")) {
                    String key = "#" + mQueryOffsets.size();
                    mQueryOffsets.add(start(a));
                    mXml.append("    <query").append(slot(key, "name", cls, a, null, "name", null)).append(">");
                    slot(key, null, cls, a, null, "query", null);
                    String q = mSlots.get(mSlots.size() - 1).mValue;
                    mXml.append(q == null ? "" : esc(q)).append("</query>\n");
                }
        }

        /** The type of the class's field (or property), or null. */
        private DataType fieldType(DataType dt, String name) {
            DataType.Field f = dt == null ? null : dt.getField(name);
            return f == null ? null : f.getType();
        }

        /**
         * Adds the slot of an annotation element (a class literal when derived is given: derived is
         * the class that applies without it) and returns its attribute text.
         */
        private String slot(String key, String attr, Tree owner, AnnotationTree a, String annName, String element, String derived) {
            Slot s = new Slot();
            s.mKey = key;
            s.mAttr = attr;
            s.mOwner = owner;
            s.mAnn = a;
            s.mAnnName = annName;
            s.mElement = element;
            s.mClassLit = "targetEntity".equals(element);
            ExpressionTree e = a == null ? null : arg(a, element);
            s.mValue = e != null ? value(e) : derived;
            if (s.mClassLit && s.mValue != null)
                s.mValue = simplify(e != null ? qualify(s.mValue) : s.mValue);
            mSlots.add(s);
            return attr == null ? "" : attr(attr.substring(attr.lastIndexOf('/') + 1), s.mValue);
        }

        /** A class name written in the source, qualified by its imports or package. */
        private String qualify(String name) {
            if (name.contains("."))
                return name;
            for (var imp : mUnit.getImports())
                if (!imp.isStatic() && imp.getQualifiedIdentifier().toString().endsWith("." + name))
                    return imp.getQualifiedIdentifier().toString();
            return mPackage == null ? name : mPackage + "." + name;
        }

        /** As the mapping documents write class names: simple within the package. */
        private String simplify(String name) {
            return mPackage != null && mPackage.equals(ObjectUtil.getPackageName(name)) ? ObjectUtil.getClassName(name) : name;
        }

        int start(Tree t) {
            return (int) mPositions.getStartPosition(mUnit, t);
        }

        int end(Tree t) {
            return (int) mPositions.getEndPosition(mUnit, t);
        }

        String text(Tree t) {
            return mText.substring(start(t), end(t));
        }
    }
}
