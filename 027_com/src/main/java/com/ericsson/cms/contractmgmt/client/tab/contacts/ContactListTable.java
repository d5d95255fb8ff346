/*
 * Editable table of UiContact rows with name, email, three phone columns and a notify checkbox.
 * Each text column writes edits straight into its contact and marks the table dirty. The email and
 * phone columns also redraw the edited row so that their error styling is recomputed through
 * ContactValidator. A list sort handler over the data provider's list carries a comparator for
 * each sortable column, and the rows start sorted ascending by name. getCollapsedRecordList drops
 * empty contacts before they are saved.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts;

import com.ericsson.cms.contractmgmt.client.MaxLenTextInputCell;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContactType;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Editable table of contacts. Email and phone cells are styled as errors when
 * their values fail validation; the required name and email columns are marked
 * with an asterisk.
 */
public class ContactListTable extends AbstractEditableTable<UiContact> {

    /**
     * CSS class returned by getCellStyleNames for email and phone cells whose value fails
     * validation, and "" otherwise.
     */
    private static final String ERROR_STYLE = "contract-ValidationView-error";
    /**
     * Stored and returned only; no column in this table reads it.
     */
    private UiContactType contactType;

    /**
     * Create a table from a list of contacts.
     * @param contactList
     * @param recordDisplayName
     */
    public ContactListTable(List<UiContact> contactList, String recordDisplayName) {
        // Builds on the given list with null for the second argument and false for the fourth.
        super(contactList, null, recordDisplayName, false);
    }

	@Override
	public List<UiContact> getCollapsedRecordList() {
		List<UiContact> collapsedList = new ArrayList<UiContact>();
		// Reads the recordList field directly. Whether a contact counts as empty is decided
		// entirely by UiContact.isEmpty.
		for (UiContact curContact: recordList) {
			if (!curContact.isEmpty()) {
				collapsedList.add(curContact);
			}
		}
		return collapsedList;
	}
    
	@Override
	public void addNewRecord() {
		// Appends a blank contact. It stays out of the collapsed list for as long as isEmpty
		// reports it as empty.
		getRecords().add(new UiContact());
	}
	
    public UiContactType getContactType() {
        return contactType;
    }
    
    public void setContactType(UiContactType contactType) {
        this.contactType = contactType;
    }
    
    @Override
	protected void createTable(final CellTable<UiContact> table) {
        Column<UiContact, String> nameColumn = createNameColumn();
        // The asterisk in the name and email headers marks them as required. This table itself
        // does not enforce that.
        table.addColumn(nameColumn, constants.contactName() + " *");
        
        Column<UiContact, String> emailColumn = createEmailColumn();
        table.addColumn(emailColumn, constants.contactEmail() + " *");
        
        Column<UiContact, String> phoneOfficeColumn = createPhoneOfficeColumn();
        table.addColumn(phoneOfficeColumn, constants.contactPhoneOffice());
        
        Column<UiContact, String> phoneWorkColumn = createPhoneWorkColumn();
        table.addColumn(phoneWorkColumn, constants.contactPhoneWork());
        
        Column<UiContact, String> phoneMobileColumn = createPhoneMobileColumn();
        table.addColumn(phoneMobileColumn, constants.contactPhoneMobile());
        
        Column<UiContact, Boolean> notifyColumn = createNotifyColumn();
        // The notify header is given as a SafeHtml whose asString returns the constant text as it
        // is.
        table.addColumn(notifyColumn, new SafeHtml() {

			private static final long serialVersionUID = 1L;

			@Override
			public String asString() {
				return constants.contactNotify();
			}
        });
        
        
		
		// The handler reorders the data provider's list in place when a column header is sorted.
		final ColumnSortEvent.ListHandler<UiContact> sortHandler =
				new ColumnSortEvent.ListHandler<UiContact>(dataProvider.getList());
		
		// For the name and every other text column comparator, null fields compare as "", and a
		// null contact sorts before a non-null one. For example, emails null and "a@x" order the
		// null one first.
		Comparator<UiContact> nameCompare = new Comparator<UiContact>() {

			@Override
			public int compare(UiContact o1, UiContact o2) {

				if (o1 != null) {
					return (o2 != null) ? (o1.getName() == null ? "" : o1.getName()).compareTo(o2.getName() == null ? "" : o2.getName()) : 1;
				}
				return -1;
			}
		};
		
		sortHandler.setComparator(nameColumn, nameCompare);
		
		// The email, mobile, office and work comparators repeat the name pattern, each on its own
		// getter.
		sortHandler.setComparator(emailColumn, new Comparator<UiContact>() {

			@Override
			public int compare(UiContact o1, UiContact o2) {

				if (o1 != null) {
					return (o2 != null) ? (o1.getEmail() == null ? "" : o1.getEmail()).compareTo(o2.getEmail() == null ? "" : o2.getEmail()) : 1;
				}
				return -1;
			}
		});
		
		sortHandler.setComparator(phoneMobileColumn, new Comparator<UiContact>() {

			@Override
			public int compare(UiContact o1, UiContact o2) {

				if (o1 != null) {
					return (o2 != null) ? (o1.getPhoneMobile() == null ? "" : o1.getPhoneMobile()).compareTo(o2.getPhoneMobile() == null ? "" : o2.getPhoneMobile()) : 1;
				}
				return -1;
			}
		});
		
		sortHandler.setComparator(phoneOfficeColumn, new Comparator<UiContact>() {

			@Override
			public int compare(UiContact o1, UiContact o2) {

				if (o1 != null) {
					return (o2 != null) ? (o1.getPhoneOffice() == null ? "" : o1.getPhoneOffice()).compareTo(o2.getPhoneOffice() == null ? "" : o2.getPhoneOffice()) : 1;
				}
				return -1;
			}
		});
		sortHandler.setComparator(phoneWorkColumn, new Comparator<UiContact>() {

			@Override
			public int compare(UiContact o1, UiContact o2) {

				if (o1 != null) {
					return (o2 != null) ? (o1.getPhoneWork() == null ? "" : o1.getPhoneWork()).compareTo(o2.getPhoneWork() == null ? "" : o2.getPhoneWork()) : 1;
				}
				return -1;
			}
		});
		
		// Orders contacts by their notify flag. A contact with notify checked compares greater
		// than one without it, so in ascending order unchecked contacts come first.
		sortHandler.setComparator(notifyColumn, new Comparator<UiContact>() {
			
			@Override
			public int compare(UiContact o1, UiContact o2) {
				if (o1.isNotify()) {
					if (o2.isNotify()) {
						return 0;
					}
					return 1;
				}
				return -1;
			}
		});
		
		table.addColumnSortHandler(sortHandler);
		// Pushing the name column and firing the event sorts the rows ascending by name once,
		// right after the columns are built.
		table.getColumnSortList().push(nameColumn);
		ColumnSortEvent.fire(table, table.getColumnSortList());
    }
    
    /**
     * The name column uses the default length limit of MaxLenTextInputCell and has no error
     * styling.
     */
    private Column<UiContact, String> createNameColumn() {
        Column<UiContact, String> nameColumn = 
                new Column<UiContact, String>(new MaxLenTextInputCell()) {
            @Override
            public String getValue(UiContact contact) {
                return contact.getName();
            }
        };
        nameColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
            @Override
            public void update(int index, UiContact contact, String value) {
                contact.setName(value);
                // No redraw is needed after a name edit, because no style in this column depends
                // on the value.
                setDirty();
            }
        });
        nameColumn.setSortable(true);
		nameColumn.setDefaultSortAscending(true);
		
        return nameColumn;
    }
    
    /**
     * Email input is limited to 150 characters. getCellStyleNames runs at render time, so the
     * error style reflects the value current at the last redraw.
     */
    private Column<UiContact, String> createEmailColumn() {
    	
        Column<UiContact, String> emailColumn = 
                new Column<UiContact, String>(new MaxLenTextInputCell(150)) {
            
            @Override
            public String getCellStyleNames(Cell.Context context, UiContact contact) {
            	String styleNames = "";
                if (!ContactValidator.validateEmail(contact.getEmail())) {
                    styleNames = ERROR_STYLE;
                }
                return styleNames;
            }
            
            @Override
            public String getValue(UiContact contact) {
                return contact.getEmail();
            }
        };
        emailColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
            @Override
            public void update(int index, UiContact contact, String value) {
                contact.setEmail(value);
                // Redrawing the edited row makes getCellStyleNames run again, so the error style
                // appears or clears right after the edit rather than at the next full render.
                cellTable.redrawRow(index);
                setDirty();
            }
        });
        emailColumn.setSortable(true);
		emailColumn.setDefaultSortAscending(true);
		
        return emailColumn;
    }
    
    /**
     * The office, work and mobile phone columns share one shape: a 20-character limit, validation
     * through ContactValidator.validatePhone, and a redraw on edit to refresh the error style.
     */
    private Column<UiContact, String> createPhoneOfficeColumn() {
        Column<UiContact, String> phoneOfficeColumn = 
                new Column<UiContact, String>(new MaxLenTextInputCell(20)) {
            
            @Override
            public String getCellStyleNames(Cell.Context context, UiContact contact) {
            	String styleNames = "";
                if (!ContactValidator.validatePhone(contact.getPhoneOffice())) {
                    styleNames = ERROR_STYLE;
                }
                return styleNames;
            }
            
            @Override
            public String getValue(UiContact contact) {
                return contact.getPhoneOffice();
            }
        };
        phoneOfficeColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
            @Override
            public void update(int index, UiContact contact, String value) {
                contact.setPhoneOffice(value);
                // Without the redraw, an office phone that changes from invalid to valid would
                // keep showing the error style.
                cellTable.redrawRow(index);
                setDirty();
            }
        });
        
        phoneOfficeColumn.setSortable(true);
		phoneOfficeColumn.setDefaultSortAscending(true);
		
        return phoneOfficeColumn;
    }
    
    private Column<UiContact, String> createPhoneWorkColumn() {
        Column<UiContact, String> phoneWorkColumn = 
                new Column<UiContact, String>(new MaxLenTextInputCell(20)) {
            
            @Override
            public String getCellStyleNames(Cell.Context context, UiContact contact) {
            	String styleNames = "";
                if (!ContactValidator.validatePhone(contact.getPhoneWork())) {
                    styleNames = ERROR_STYLE;
                }
                return styleNames;
            }
            
            @Override
            public String getValue(UiContact contact) {
                return contact.getPhoneWork();
            }
        };
        phoneWorkColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
            @Override
            public void update(int index, UiContact contact, String value) {
                contact.setPhoneWork(value);
                cellTable.redrawRow(index);
                setDirty();
            }
        });
        
        phoneWorkColumn.setSortable(true);
		phoneWorkColumn.setDefaultSortAscending(true);
		
        return phoneWorkColumn;
    }
    
    private Column<UiContact, String> createPhoneMobileColumn() {
        Column<UiContact, String> phoneMobileColumn = new Column<UiContact, String>(
                new MaxLenTextInputCell(20)) {

            @Override
            public String getCellStyleNames(Cell.Context context, UiContact contact) {
            	String styleNames = "";
                if (!ContactValidator.validatePhone(contact.getPhoneMobile())) {
                    styleNames = ERROR_STYLE;
                }
                return styleNames;
            }

            @Override
            public String getValue(UiContact contact) {
                return contact.getPhoneMobile();
            }
        };
        phoneMobileColumn.setFieldUpdater(new FieldUpdater<UiContact, String>() {
            @Override
            public void update(int index, UiContact contact, String value) {
                contact.setPhoneMobile(value);
                cellTable.redrawRow(index);
                setDirty();
            }
        });

        phoneMobileColumn.setSortable(true);
		phoneMobileColumn.setDefaultSortAscending(true);
		
        return phoneMobileColumn;
    }
    
    /**
     * The notify checkbox writes its Boolean straight into the contact and marks the table dirty.
     * It has no style, so it needs no redraw.
     */
    private Column<UiContact, Boolean> createNotifyColumn() {
        CheckboxCell checkboxCell = new CheckboxCell();
        Column<UiContact, Boolean> notifyColumn = new Column<UiContact, Boolean>(checkboxCell) {
            @Override
            public Boolean getValue(UiContact contact) {
                return contact.isNotify();
            }
        };
        notifyColumn.setFieldUpdater(new FieldUpdater<UiContact, Boolean>() {
            @Override
            public void update(int index, UiContact contact, Boolean value) {
                contact.setNotify(value);
                setDirty();
            }
        });
        // The column is set not sortable, so the header offers no sorting even though the sort
        // handler holds a notify comparator.
        notifyColumn.setSortable(false);
        
        return notifyColumn;
    }
}
