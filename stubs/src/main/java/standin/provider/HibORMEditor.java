package standin.provider;

import com.m7.wide.orm.editor.DocORMEditor;
import com.m7.wide.orm.exportschema.ExportSchemaWizard;
import com.m7.wide.orm.importjava.ImportJavaMapper;
import com.m7.wide.orm.importjava.ImportJavaWizard;
import com.m7.wide.orm.importschema.ImportSchemaWizard;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.webapp.WebApp;

/**
 * The sample provider's ORM editor: the diagram over the mapping documents its configurator lists.
 */
public class HibORMEditor extends DocORMEditor {
    public HibORMEditor(WebApp webApp) {
        super(webApp);
    }

    protected ImportJavaMapper createMapper(EntityElem entityTag) {
        return new HibImportJavaMapper(entityTag, null);
    }

    public ImportSchemaWizard createImportSchemaWizard() {
        return new HibImportSchemaWizard(getWebApp());
    }

    public ImportJavaWizard createImportJavaWizard() {
        return new HibImportJavaWizard(getWebApp());
    }

    public ExportSchemaWizard createExportSchemaWizard() {
        return new HibExportSchemaWizard(getWebApp());
    }
}
