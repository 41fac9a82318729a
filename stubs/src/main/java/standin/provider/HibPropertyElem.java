package standin.provider;

import com.m7.wide.mldoc.Document;
import com.m7.wide.orm.mapping.EntityPropertyElem;

/**
 * A simple property of the sample provider's entities: &lt;id&gt; or &lt;property&gt; (name, column).
 */
public class HibPropertyElem extends EntityPropertyElem {
    public HibPropertyElem(Document doc) {
        super(doc);
    }
}
