package standin.provider;

import com.m7.util.FileUtil;
import com.m7.util.ObjectUtil;
import com.m7.wide.ITaskProgress;
import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.importjava.ImportJavaMapper;
import com.m7.wide.orm.importjava.ImportJavaWizard;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.util.Collections;

/**
 * The sample provider's import Java wizard: the class is mapped in a new *.hbm.xml beside its
 * Java source, which is then listed as a mapping resource in the config file.
 */
public class HibImportJavaWizard extends ImportJavaWizard {
    public HibImportJavaWizard(WebApp webApp) {
        super(webApp);
        setWindowTitle("Import Java Class");
    }

    /** A new mapping document (at the mapping file's URL) holding only the class's entity tag. */
    protected EntityElem createMappingDoc(String fullClassName) {
        WebApp webApp = getPlugin().getWebApp();
        HibMappingDoc doc = new HibMappingDoc(new DocumentMetaData(FileUtil.getFileUrl(getMappingFile())), webApp);
        String pkg = ObjectUtil.getPackageName(fullClassName);
        doc.setText(HibMappingDoc.HEADER + HibMappingDoc.attr("package", pkg.isEmpty() ? null : pkg) + ">\n"
                + "    <class" + HibMappingDoc.attr("name", ObjectUtil.getClassName(fullClassName)) + "/>\n"
                + "</" + HibMappingDoc.ROOT + ">\n");
        return (EntityElem) doc.getEntities().get(0);
    }

    public boolean generatesMappingFile() {
        return true;
    }

    public String getMappingFileExtension() {
        return "hbm.xml";
    }

    public ImportJavaMapper createMapper() {
        return new HibImportJavaMapper(getEntityTag(), getPkPropName());
    }

    /** Writes the entity's document to the mapping file and adds that file to the config. */
    protected void generate(EntityElem entityTag, ITaskProgress progress) throws Exception {
        File file = getMappingFile();
        progress.start("Writing " + file.getName(), -1);
        HibMappingDoc.write(file, entityTag.getDocument().getText());
        ORMPlugin.getORMConfigurator(getPlugin().getWebApp()).addMappingUrls(Collections.singletonList(FileUtil.getFileUrl(file)));
    }
}
