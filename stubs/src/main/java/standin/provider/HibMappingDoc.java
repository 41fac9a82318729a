package standin.provider;

import com.m7.wide.WideEnv;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.orm.mapping.MappingDoc;
import com.m7.wide.webapp.WebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A mapping document of the sample provider (*.hbm.xml): hibernate-mapping (package, schema) with
 * class tags holding id, property, version, timestamp, many-to-one, one-to-one and set/bag (one-to-many or
 * many-to-many inside), and query tags (name, query text).
 */
public class HibMappingDoc extends MappingDoc {
    static final String ROOT = "hibernate-mapping";
    /** The start of a mapping file: prolog, DOCTYPE and the unclosed root start tag. */
    static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\"\n"
            + "    \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n<" + ROOT;

    public HibMappingDoc(DocumentMetaData metadata, WebApp webApp) {
        super(metadata, webApp);
    }

    protected TagElem createTagElem(TagPath path) {
        List<String> names = path.getTagNames();
        String name = path.getTagName();
        if (names.size() == 2 && "class".equals(name))
            return new HibEntityElem(this);
        if (names.size() == 2 && "query".equals(name))
            return new HibQueryElem(this);
        if (names.size() == 3 && "class".equals(names.get(1))) {
            switch (name) {
                case "id":
                case "property":
                case "version":
                case "timestamp":
                    return new HibPropertyElem(this);
                case "many-to-one":
                case "one-to-one":
                case "set":
                case "bag":
                    return new HibRefPropertyElem(this);
            }
        }
        return super.createTagElem(path);
    }

    String rootAttr(String name) {
        TagElem root = getContentRootTag();
        return root == null ? null : ElementUtil.getFixedAttrValue(root, root.getAttributeValue(name));
    }

    public String getDefaultPackage() {
        return rootAttr("package");
    }

    public String getDefaultSchema() {
        return rootAttr("schema");
    }

    /** An attribute's text (escaped), " name=\"value\"", or "" for a null value. */
    static String attr(String name, String value) {
        return value == null ? "" : " " + name + "=\"" + esc(value) + "\"";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes the text (UTF-8) to the file, with its change notice. */
    static void write(File file, String text) throws IOException {
        WideEnv.getEnv().setFileContent(file, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A mapping file of its own; HibAnnotatedDoc is the type-based one (a mapping class's source). */
    public boolean isTypeBased() {
        return false;
    }

    public void saveTypeBasedDocument() throws Exception {
        throw new UnsupportedOperationException("Not a type-based document: " + getDocumentUrl());
    }
}
