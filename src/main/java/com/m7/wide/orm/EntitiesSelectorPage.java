/*
 * A wizard page that lists the entity artifacts of a web app's project so the user can pick one
 * entity or several, depending on the mode set at construction. createContents builds the list,
 * running the entity lookup under runBusy and wrapping each artifact in a SwingDataObject. A
 * selection listener marks the page complete exactly when a row is selected. The getters map the
 * selected rows back to full entity class names.
 */
package com.m7.wide.orm;

import com.m7.swing.RowPanel;
import com.m7.swing.SwingDataObject;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.orm.artifacts.EntityArtifact;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EntitiesSelectorPage extends WizardPage
{
  public EntitiesSelectorPage(WebApp webApp, boolean isMultiSelection, String desc)
  {
    super("EntitiesSelectorPage");
    mWebApp = webApp;
    mIsMultiSelection = isMultiSelection;

    setTitle(ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(), "entitiesSelectorPage.title"));
    setDescription(desc);
    // The page starts incomplete and becomes complete only once a row is selected.
    setPageComplete(false);
  }

  public List getSelectedEntityClassNames()
  {
    // The list must already exist, so createContents has to have run. No selection gives an empty
    // list.
    Object[] objects = mEntitiesList.getSelectedValues();
    List classNames = new ArrayList(objects.length);

    for (int i = 0; i < objects.length; i++)
    {
      SwingDataObject sdo = (SwingDataObject)objects[i];
      classNames.add(((EntityArtifact)sdo.getData()).getClassName());
    }

    return classNames;
  }

  public String getSelectedEntityClassName()
  {
    // Meant for single-selection pages. It returns the first selected name, or null when nothing
    // is selected.
    assert !mIsMultiSelection;
    List names = getSelectedEntityClassNames();
    return names.isEmpty() ? null : (String)names.get(0);
  }

  private void checkPageComplete()
  {
    // An index of -1 means no row is selected.
    if (mEntitiesList.getSelectedIndex() >= 0)
    {
      setPageComplete(true);
    }

    else
    {
      setPageComplete(false);
    }
  }

  private void createEntitiesList()
  {
    // The collection is final so the runnable can fill it. The list is built from it right after
    // runBusy returns.
    final Collection entityDataObjects = new ArrayList();

    WideEnv.getEnv().runBusy(new Runnable()
    {
      public void run()
      {
        Collection entityArtifacts = EntityArtifactUtil.getEntityArtifacts(mWebApp.getProject());
        EntityArtifact ea;

        for (Iterator iter = entityArtifacts.iterator(); iter.hasNext();)
        {
          ea = (EntityArtifact)iter.next();
          // The data keeps the artifact, which getSelectedEntityClassNames reads back. The label
          // is ObjectUtil.getClassName of the artifact's class name.
          entityDataObjects.add(new SwingDataObject(ea, ObjectUtil.getClassName(ea.getClassName())));
        }
      }
    }
    );

    mEntitiesList = new CollectionList(entityDataObjects);

    // In single mode, the list keeps its default selection mode.
    if (mIsMultiSelection)
    {
      mEntitiesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    mEntitiesList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        checkPageComplete();
      }
    }
    );
  }

  protected void createContents()
  {
    setLayout(new BorderLayout());
    setBorder(WizardPage.EMPTY_BORDER);

    createEntitiesList();

    RowPanel contentComponent = new RowPanel();
    // A Y weight of 1.0 lets the scroll pane take the page's vertical space.
    contentComponent.addWithWeightY(new JScrollPane(mEntitiesList), 1.0);
    add(contentComponent, BorderLayout.CENTER);
  }

  private WebApp mWebApp;
  private boolean mIsMultiSelection;
  private CollectionList mEntitiesList;
}
