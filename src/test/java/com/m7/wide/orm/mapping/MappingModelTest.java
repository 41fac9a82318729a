/*
 * Checks mapping-model rules on the sample's Order and Customer documents. It covers how an
 * entity's class and table names are stored and derived, where added queries go, and how their
 * names and parameters are checked. It also covers when a referenced entity's cached table name is
 * refreshed.
 */
package com.m7.wide.orm.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.mldoc.ElementMessage;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.orm.SampleProject;
import com.m7.wide.webapp.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 19: the mapping model rules, on the sample's mapping documents. */
public class MappingModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebApp mWebApp;

    @Before
    public void open() throws Exception {
        mWebApp = SampleProject.open(tmp);
    }

    private MappingDoc doc(String name) throws Exception {
        return (MappingDoc) SampleProject.doc(mWebApp, "sample/model/" + name);
    }

    @Test
    public void entityClassAndTableFollowTheDefaultPackage() throws Exception {
        MappingDoc doc = doc("Order.hbm.xml");
        EntityElem entity = (EntityElem) doc.getEntities().get(0);
        assertEquals("sample.model.Order", entity.getBeanClassName());
        assertSame(entity, doc.getEntity("sample.model.Order"));
        // getTableName(false) gives only the table set in the mapping; true falls back to the
        // short class name, Order for sample.model.Order, once none is set.
        assertEquals("ORDERS", entity.getTableName(false));
        entity.setTableName(null);
        assertNull(entity.getTableName(false));
        assertEquals("Order", entity.getTableName(true));

        // A class in the document's default package, sample.model, is stored by its short name; a
        // class in another package stays fully qualified.
        entity.setBeanClassName("sample.model.Purchase");
        assertEquals("Purchase", NestedTagAttrUtil.getFixedAttrValue(entity, "name"));
        assertEquals("Purchase", entity.getTableName(true));
        entity.setBeanClassName("other.Purchase");
        assertEquals("other.Purchase", NestedTagAttrUtil.getFixedAttrValue(entity, "name"));
        assertEquals("other.Purchase", entity.getBeanClassName());
    }

    @Test
    public void queriesAreAddedUnderTheQueryParentAndNamesMustDiffer() throws Exception {
        MappingDoc doc = doc("Order.hbm.xml");
        EntityElem entity = (EntityElem) doc.getEntities().get(0);
        // The new query is expected under the document root rather than under the entity, yet
        // getQuery and getEntity still link the two; q takes the tag addQueryTag returns, which
        // the later assertions inspect.
        QueryElem q = (QueryElem) doc.newTag(entity.getQueryTagPath());
        q.setQueryName("byNumber");
        q.setQueryString("from Order o where o.number = :number or o.id = :id_1 or o.id = :id");
        q = entity.addQueryTag(q);
        assertSame(doc.getContentRootTag(), q.getParent());
        assertSame(q, entity.getQuery("byNumber"));
        assertSame(entity, q.getEntity());
        // Parameter names keep their order of appearance and their duplicates, and :id_1 is
        // expected to read as id.
        assertEquals(Arrays.asList("number", "id", "id"), Arrays.asList(q.getParamNames()));

        List errors = new ArrayList();
        entity.validate(errors);
        assertEquals(List.of(), errors);
        // ordersOfCustomer is the name of the sample's existing query, so validate, which appends
        // to errors, now reports one duplicate.
        q.setQueryName("ordersOfCustomer");
        entity.validate(errors);
        assertEquals(1, errors.size());
        assertEquals("Duplicate query name ordersOfCustomer", ((ElementMessage) errors.get(0)).getMessage());
    }

    @Test
    public void refEntityTableNameIsCachedUntilTheDocumentChanges() throws Exception {
        MappingDoc customer = doc("Customer.hbm.xml");
        EntityElem entity = (EntityElem) customer.getEntities().get(0);
        EntityRefPropertyElem orders = (EntityRefPropertyElem) entity.getBeanProperties().get(2);
        assertEquals("ORDERS", orders.getRefEntityTableName());

        // A change saved through a separate DocRetriever of Order.hbm.xml leaves the cached ORDERS
        // in place; PURCHASES is read once the Customer document itself changes, here by its
        // schema.
        DocRetriever order = new DocRetriever(SampleProject.url(mWebApp, "sample/model/Order.hbm.xml"), mWebApp);
        ((EntityElem) ((MappingDoc) order.getDocument()).getEntities().get(0)).setTableName("PURCHASES");
        order.save();
        assertEquals("ORDERS", orders.getRefEntityTableName());
        entity.setSchema("PUBLIC");
        assertEquals("PURCHASES", orders.getRefEntityTableName());
    }
}
