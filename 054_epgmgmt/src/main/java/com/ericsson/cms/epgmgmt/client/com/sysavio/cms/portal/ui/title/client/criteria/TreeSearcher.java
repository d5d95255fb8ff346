package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

/**
 * A text box and a "-" button for searching the item text of a Tree. Each match is reported as a
 * SelectionEvent on this widget, not on the tree.
 */
public class TreeSearcher extends HorizontalPanel implements HasSelectionHandlers<TreeItem> {

  private final TextBox txtBox = new TextBox();
  private final Button minimize;
  private final Tree tree;
  private String lastSearch = "";
  private boolean lastSearchResultedInMatch = true;
  /**
   * Zero-based index of the match that the next search will select. It only stays across searches
   * when Enter is pressed.
   */
  private Integer hitNumber = 0;

  public TreeSearcher(final Tree tree, SelectionHandler<TreeItem> handler) {
    super();
    this.tree = tree;
    this.addSelectionHandler(handler);
    minimize = new Button("-");
    minimize.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        collapseAll();
      }
    });
    txtBox.addKeyUpHandler(new KeyUpHandler() {

      @Override
      public void onKeyUp(KeyUpEvent event) {
        // Blank text never searches and leaves lastSearch unchanged.
        if (StringUtils.isBlank(txtBox.getText())) {
          return;
        }
        final String txt = txtBox.getText();
        // only execute search if:
        // - Enter pressed
        // OR
        // - The value has changed compared to the last completed search
        final boolean triggerNewSearch =
            !txt.equals(lastSearch) || event.getNativeKeyCode() == KeyCodes.KEY_ENTER;
        // - Backspace isn't triggering this.
        final boolean isNotBackspace = event.getNativeKeyCode() != KeyCodes.KEY_BACKSPACE;
        // - The text doesn't just extend a last search that found nothing
        final boolean isNotLastSearch =
            !txt.startsWith(lastSearch) || lastSearchResultedInMatch;

        // For example, if "abc" found nothing, typing "abcd" does not search again. Backspace
        // never triggers a search, even when the text has changed.
        boolean triggerSearch = triggerNewSearch && isNotBackspace && isNotLastSearch;

        if (triggerSearch) {
          findItem(txt, event.getNativeKeyCode() == KeyCodes.KEY_ENTER);
        }
      }
    });
    txtBox.setWidth("99%");
    this.add(txtBox);
    minimize.setWidth("20px");
    minimize.setHeight("20px");
    this.add(minimize);
    this.setWidth("100%");
    this.setCellWidth(txtBox, "100%");
    this.setCellHorizontalAlignment(txtBox, HasAlignment.ALIGN_LEFT);
    this.setCellHorizontalAlignment(minimize, HasAlignment.ALIGN_RIGHT);
    this.setCellVerticalAlignment(minimize, HasAlignment.ALIGN_MIDDLE);
  }

  public void setFocus() {
    txtBox.setFocus(true);
  }

  protected void collapseAll() {
    for (int i = 0; i < tree.getItemCount(); i++) {
      TreeItem item = tree.getItem(i);
      // Closed top-level items are skipped, so nothing below them is collapsed. An open one stays
      // open only if a selected item lies below it.
      if (item.getState() && !collapseHelper(item)) {
        item.setState(false, false);
      }
    }
  }

  /**
   * Recursive helper that collapses open items without a selected item below them.
   *
   * @param parent the item whose children are processed
   * @return <code>true</code> if a selected item lies below parent, otherwise <code>false</code>.
   */
  private boolean collapseHelper(TreeItem parent) {
    boolean result = false;
    for (int i = 0; i < parent.getChildCount(); i++) {
      TreeItem item = parent.getChild(i);
      // Recursing first collapses open descendants before this item is checked, even when this
      // item stays open.
      boolean childResult = collapseHelper(item);
      if (item.getState() && !childResult) {
        item.setState(false, false);
        result |= item.isSelected();
      } else {
        //  If the item itself is selected, then treat it as returning.
        if (childResult || item.isSelected()) {
          result = true;
        }
      }
    }
    return result;
  }
  
  /**
   * Clears any searches that are current held in memory
   */
  public void reset() {
    txtBox.setText("");
    lastSearch = "";
    lastSearchResultedInMatch = true;
    hitNumber = 0;
  }

  public void findItem(String search, boolean next) {
    // check is going to the next item
    if (!next) {
      // Enter keeps hitNumber, so the next match after the one found last time is selected. Any
      // other key restarts at the first match.
      hitNumber = 0;
    }
    boolean foundItem = false;
    // Counts matches skipped in this pass. With hitNumber 2, the first two matches are passed over
    // and the third fires.
    MutableInteger searchHit = new MutableInteger(0);
    // scan only for matches that start with the search
    for (int i = 0; i < tree.getItemCount(); i++) {
      TreeItem item = tree.getItem(i);
      if (searchWithStartMatch(item, searchHit, search)) {
        foundItem = true;
        break;
      }
    }
    // greedy search for anything that matches the search criteria
    if (!foundItem) {
      // The counter carries on from the first pass, because hitNumber also counts the items that
      // start with the text.
      searchHit = new MutableInteger(searchHit.value);
      for (int i = 0; i < tree.getItemCount(); i++) {
        TreeItem item = tree.getItem(i);
        if (searchByGreedy(item, searchHit, search)) {
          foundItem = true;
          break;
        }
      }
    }
    
    // Recorded even when nothing matched, so the key handler can skip searches that only extend a
    // failed one.
    lastSearch = search;
    lastSearchResultedInMatch = foundItem;
  }

  private boolean findItemInTree(TreeItem parent, MutableInteger searchHit, String search) {
    boolean flag = false;
    for (int i = 0; i < parent.getChildCount(); i++) {
      TreeItem item = parent.getChild(i);
      if (searchWithStartMatch(item, searchHit, search)) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  private boolean searchWithStartMatch(TreeItem item, MutableInteger searchHit, String search) {
    // Matching ignores case, and leading or trailing spaces in the item text. Search text is not
    // trimmed.
    String txtValue = item.getText().trim().toUpperCase();
    if (txtValue.startsWith(search.toUpperCase())) {
      // The parent is tested before its children, so matches are numbered in depth-first,
      // pre-order sequence.
      if (hitNumber == searchHit.value) {
        // fire tree item event
        SelectionEvent.fire(this, item);
        hitNumber++;
        return true;
      } else {
        searchHit.value++;
      }
    }
    
    return findItemInTree(item, searchHit, search);
  }
  
  private boolean searchByGreedy(TreeItem item, MutableInteger searchHit, String search) {
    String txtValue = item.getText().toUpperCase();
    String searchValue = search.toUpperCase();
    // Items that start with the text are excluded because the first pass has already counted them.
    // Unlike that pass, item text is not trimmed here.
    if (!txtValue.startsWith(searchValue) && txtValue.contains(searchValue)) {
      if (hitNumber == searchHit.value) {
        // fire tree item event
        SelectionEvent.fire(this, item);
        hitNumber++;
        return true;
      } else {
        searchHit.value++;
      }
    }
    
    return findItemInTreeByGreedy(item, searchHit, search);
  }
  
  private boolean findItemInTreeByGreedy(TreeItem parent, MutableInteger searchHit, String search) {
    boolean flag = false;
    for (int i = 0; i < parent.getChildCount(); i++) {
      TreeItem item = parent.getChild(i);
      if (searchByGreedy(item, searchHit, search)) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  /**
   * Boxed so recursive calls share one counter; an int parameter would be updated only in the
   * callee.
   */
  private class MutableInteger {
    public int value;

    public MutableInteger(int value) {
      this.value = value;
    }
  }

  @Override
  public HandlerRegistration addSelectionHandler(SelectionHandler<TreeItem> handler) {
    // The constructor's handler is also registered through this method.
    return addHandler(handler, SelectionEvent.getType());
  }

}
