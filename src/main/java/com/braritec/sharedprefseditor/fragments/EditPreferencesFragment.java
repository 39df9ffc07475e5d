/*
 * Shows the entries of one shared-preferences XML file and lets the user add, edit, rename and
 * delete them. A background load task reads the file (or previously saved XML text) and parses it
 * into a DOM document. It collects each named child of the single map element as a list row whose
 * payload wraps that DOM node. Every edit changes the DOM node in place and sets modified, which
 * enables the Save menu item. Saving, or leaving with unsaved changes, serializes the whole
 * document back to XML for the file path.
 */
package com.braritec.sharedprefseditor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.braritec.sharedprefseditor.Logger;
import com.braritec.sharedprefseditor.tasks.ReadFileTask;
import com.braritec.sharedprefseditor.tasks.RootCommandTask;
import com.braritec.sharedprefseditor.tasks.SaveFileTask;
import com.braritec.sharedprefseditor.utils.XmlUtils;
import com.braritec.sharedprefseditor.gui.CustomListView;
import com.braritec.sharedprefseditor.gui.FileListAdapter;
import com.braritec.sharedprefseditor.gui.dialogs.AlertDialogFragment;
import com.braritec.sharedprefseditor.gui.dialogs.EditTextDialog;
import com.braritec.sharedprefseditor.gui.dialogs.SaveChangesDialogFragment;
import com.braritec.sharedprefseditor.pro.R;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The list view and button must be assigned before afterViews runs, and document and mapNode only
 * exist after the load task has parsed the file.
 */
public class EditPreferencesFragment extends BaseListFragment {

    FloatingActionButton fab;
    CustomListView preferencesListView;
    /**
     * Set by every edit through refreshList and cleared after a successful save; it drives the
     * Save item's enabled state and the unsaved-changes dialog.
     */
    boolean modified = false;
    private String filePath;
    /**
     * One row per preference, in the map's child order; filled during the load and by additions.
     */
    private List<FileListAdapter.Row> entries = new ArrayList<>();
    private PreferencesLoadTask loadTask;
    /**
     * Parsed DOM of the whole file, changed in place by each edit and serialized on save.
     */
    private Document document;
    /**
     * The single map element; new entries are appended to it and deleted ones are removed from it.
     */
    private Node mapNode;
    /**
     * Serialized document from the last instance-state save; when non-null the load parses this
     * text instead of the file.
     */
    String savedXml;

    @Override
    protected int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.editPreferences_primary);
    }

    @Override
    protected String getTitle() {
        // Uses only the last path segment, so "a/b/settings.xml" becomes "settings.xml".
        return (new File(filePath)).getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        filePath = getArguments().getString("filePath");
        new Logger("getting list of preferences for " + filePath).log();
        // The task is only built here; afterViews starts it once the list exists to receive the
        // rows.
        loadTask = new PreferencesLoadTask(this, filePath);
        loadTask.setXmlText(savedXml);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is serialized before the load finishes; if serialization throws, savedXml keeps
        // its previous value.
        if (document != null) {
            try {
                savedXml = XmlUtils.toXml(document);
            } catch (TransformerException e1) {
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the list and the button before loading, because the load result is put into preferencesListView.
     */
    void afterViews() {
        setListView(preferencesListView);
        preferencesListView.setOnCustomListItemClickListener((parent, view, item) -> onItemClicked(parent, view, item));
        fab.attachToListView(preferencesListView);
        fab.setColorNormal(getPrimaryColor());
        fab.setColorPressedResId(R.color.accent);
        fab.setOnClickListener(view -> onFabClicked(view));

        // A recreated fragment parses its saved document again, as its entries are not kept.
        if (savedXml != null)
            loadTask.executeForceReload();
        else
            loadTask.execute();
    }

    private void onItemClicked(AdapterView parent, View view, FileListAdapter.ContentItem item) {
        showEditValueDialog(item);
    }

    private void onFabClicked(View view) {
        showAddPreferenceDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_preferences, menu);
        // Rebuilt on each supportInvalidateOptionsMenu call, so Save tracks the modified flag.
        menu.findItem(R.id.action_save).setEnabled(this.modified);
        setupSearchView(menu, preferencesListView, R.id.action_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            try {
                // Writes the serialized document to filePath; the write runs as a task, so its
                // outcome is only known in handleResult.
                new SaveFileTask(this, filePath, XmlUtils.toXml(document)) {
                    @Override
                    protected void handleResult(List<String> result) {
                        // A finished save clears modified and rebuilds the menu, which disables
                        // Save again; a failed one keeps it.
                        modified = failed;
                        getActivity().supportInvalidateOptionsMenu();
                        super.handleResult(result);
                    }
                }.executeForceReload();
            } catch (Exception e) {
            }
            // The item counts as handled even when serialization threw and no save task was
            // started.
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean shouldShowUpButton() {
        // Returns true only when unsaved changes exist and the save-changes dialog was shown with
        // the serialized document; otherwise it returns false.
        if (modified)
            try {
                new SaveChangesDialogFragment()
                        .withPrefs(getActivity(), filePath, XmlUtils.toXml(document))
                        .showDialog();
                return true;
            } catch (Exception e) {
            }
        return false;
    }

    private void addEntry(Node entry) {
        PreferenceEntry preferenceEntry = new PreferenceEntry(entry);
        // Title is the key, description the value, the extra text the bracketed type, and the
        // payload the PreferenceEntry that later edits cast back to.
        FileListAdapter.ContentItem i = new FileListAdapter.ContentItem(preferenceEntry.getKey(), preferenceEntry.getValue(), "[" + preferenceEntry.getType() + "]", preferenceEntry)
                .addAction(getString(R.string.editPrefs_action_editKey), (view, item) -> onEditKeyClicked(view, item))
                .addAction(getString(R.string.editPrefs_action_deleteEntry), (view, item) -> onDeleteClicked(view, item));
        entries.add(i);
    }

    final void onEditKeyClicked(View view, FileListAdapter.ContentItem item) {
        showEditKeyDialog(item);
    }

    private void onDeleteClicked(View view, FileListAdapter.ContentItem item) {
        showDeleteDialog(item);
    }

    private void showAddPreferenceDialog() {
        new AlertDialogFragment()
                .withActivity(getActivity())

                .withTitle(R.string.editPrefs_dialog_addPref_title)
                .withViewId(R.layout.alert_dialog_add_preference)
                .withPositiveButton(R.string.action_save, (fragment, which) -> addPreference(fragment, which))
                .withNegativeButton(R.string.action_close, null)
                .showDialog();
    }

    private void addPreference(AlertDialogFragment fragment, int which) {
        Dialog dialog = fragment.getDialog();

        Spinner btnType = (Spinner) dialog.findViewById(R.id.btnChoosePreferenceType);
        // The selected text is used directly as the element name, so it decides the preference
        // type, e.g. "int".
        String type = btnType.getSelectedItem().toString();

        EditText inputKey = (EditText) dialog.findViewById(R.id.editPreferenceKey);
        String key = inputKey.getText().toString();
        EditText inputValue = (EditText) dialog.findViewById(R.id.editPreferenceValue);
        String value = inputValue.getText().toString();

        // Key "count" with value "5" and type "int" gives an int element with name "count" and
        // value "5".
        Element entry = document.createElement(type);
        entry.setAttribute("name", key);

        // string entries keep their value as text content, all others in the "value" attribute
        if(!type.equals("string"))
            entry.setAttribute("value", value);
        else
            entry.setTextContent(value);
        mapNode.appendChild(entry);

        addEntry(entry);
        // A new adapter is built over the grown entries list so the added row appears.
        preferencesListView.setAdapter(new FileListAdapter(getActivity(), entries));
        refreshList();
    }

    private void showEditValueDialog(FileListAdapter.ContentItem item) {
        PreferenceEntry entry = (PreferenceEntry) item.value;
        // Set values are only a display summary of their string children, and null entries have no
        // value to change, so both are refused.
        if (entry.type.equals("null") || entry.type.equals("set"))
            Toast.makeText(getActivity(), R.string.editPrefs_error_cannotEdit, Toast.LENGTH_SHORT).show();
        else
            new EditTextDialog()
                    .initialize(getActivity())
                    .setText(entry.getValue())
                    .withTitle("[" + entry.getType() + "] " + entry.getKey())
                    .withPositiveButton(R.string.action_save, (fragment, which) -> saveEditedValue(entry, item, fragment, which))
                    .withNegativeButton(R.string.action_close, null)
                    .showDialog();
    }

    final void saveEditedValue(PreferenceEntry entry, FileListAdapter.ContentItem item, AlertDialogFragment fragment, int which) {
        String s = ((EditTextDialog) fragment).getInputText();
        // Changes the DOM node as well as the cached value; item.description is updated separately
        // so the row shows the new text.
        entry.setValue(s);
        item.description = s;
        refreshList();
    }

    private void showEditKeyDialog(FileListAdapter.ContentItem item) {
        PreferenceEntry entry = (PreferenceEntry) item.value;
        new EditTextDialog()
                .initialize(getActivity())
                .setText(entry.getKey())
                .withTitle(R.string.editPrefs_action_editKey)
                .withPositiveButton(R.string.action_save, (fragment, which) -> saveEditedKey(entry, item, fragment, which))
                .withNegativeButton(R.string.action_close, null)
                .showDialog();
    }

    final void saveEditedKey(PreferenceEntry entry, FileListAdapter.ContentItem item, AlertDialogFragment fragment, int which) {
        String s = ((EditTextDialog) fragment).getInputText();
        // Renames by rewriting the node's name attribute; item.title is set apart from that so the
        // row shows the new key.
        entry.setKey(s);
        item.title = s;
        refreshList();
    }

    private void showDeleteDialog(FileListAdapter.ContentItem item) {
        PreferenceEntry entry = (PreferenceEntry) item.value;
        new AlertDialogFragment()
                .withActivity(getActivity())
                .withTitle("[" + entry.getType() + "] " + entry.getKey())
                .withMessage(R.string.editPrefs_dialog_deleteEntry_message)
                .withPositiveButton(R.string.action_delete, (fragment, which) -> deleteEntry(entry, item, fragment, which))
                .withNegativeButton(R.string.action_close, null)
                .showDialog();
    }

    final void deleteEntry(PreferenceEntry entry, FileListAdapter.ContentItem item, AlertDialogFragment fragment, int which) {
        // Detaches the node from the map so it is left out of the next serialization, then drops
        // the row from the adapter.
        mapNode.removeChild(entry.node);
        preferencesListView.getAdapter().removeItem(item);
        refreshList();
    }

    private void refreshList() {
        preferencesListView.getAdapter().notifyDataSetChanged();
        // Any edit, add or delete marks the file changed and rebuilds the menu so Save becomes
        // enabled.
        modified = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Wraps one DOM element of the map and keeps key, value and type cached for display; the
     * setters write through to the element.
     */
    class PreferenceEntry {
        private String key, value, type;
        private Node node;

        public PreferenceEntry(Node node) {
            this.node = node;

            // The element name is the type, such as string, int, set or null, and the name
            // attribute is the key.
            type = node.getNodeName();
            key = node.getAttributes().getNamedItem("name").getNodeValue();
            // For a set, only its string children are joined into the summary. Null entries show
            // an empty value, string entries their text content, and all other types their value
            // attribute.
            if (type.equals("set")) {
                value = "{ ";
                for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                    if (node.getChildNodes().item(i).getNodeName().equals("string"))
                        value += node.getChildNodes().item(i).getTextContent() + " | ";
                }
                // Drops the trailing " | " separator before closing the brace, so the strings "a"
                // and "b" give "{ a | b }"; a set without strings gives "{ }".
                value = (value.length() > 2 ? value.substring(0, value.length() - 2) : value).trim() + " }";
            } else if (!type.equals("string"))
                value = type.equals("null") ? "" : node.getAttributes().getNamedItem("value").getNodeValue();
            else
                value = node.getTextContent();
        }

        public String getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;

            // Mirrors the constructor: string entries keep their value as text content, other
            // types in the value attribute.
            if (!getType().equals("string")) {
                node.getAttributes().getNamedItem("value").setNodeValue(value);
            } else {
                node.setTextContent(value);
            }
        }

        public void setKey(String key) {
            this.key = key;
            node.getAttributes().getNamedItem("name").setNodeValue(key);
        }
    }


    /**
     * Reads the file through ReadFileTask and then parses and collects entries on the background
     * thread. It reports the outcome to handleResult through status rather than through the
     * returned list.
     */
    private class PreferencesLoadTask extends ReadFileTask {
        // 0 = loaded, 1 = not a valid preferences file, 2 = empty file
        private int status;
        /**
         * Null means the lines read from the file are used.
         */
        String xmlText;

        public PreferencesLoadTask(Fragment fragment, String filepath) {
            super(fragment, filepath);
        }

        @Override
        protected List<String> doInBackground(RootCommandTask.CommandCallback... params) {
            // The lines read by ReadFileTask; they are ignored when xmlText was already set.
            List<String> result = super.doInBackground(params);
            // Text passed to setXmlText takes the place of the lines read from the file; when
            // it is null, the read lines are joined with "\n".
            if(xmlText == null) {
                xmlText = "";
                for (String line : result)
                    xmlText += line + "\n";
            }
            try {
                // Surrounding whitespace is trimmed before parsing; any parse exception marks the
                // file as not valid.
                document = XmlUtils.parseXml(xmlText.trim());
            } catch (Exception e) {
                status = 1;
                return null;
            }
            NodeList nodeList = document.getElementsByTagName("map");
            // getElementsByTagName searches all descendants, so zero or several map elements both
            // mark the file as not valid.
            if (nodeList != null && nodeList.getLength() == 1) {
                mapNode = nodeList.item(0);
                int len = mapNode.getChildNodes().getLength();
                // Counts every child node, so a map holding only whitespace text is not reported
                // as empty and simply yields an empty list.
                if (len < 1)
                    status = 2;
                for (int i = 0; i < len; i++) {
                    Node entry = mapNode.getChildNodes().item(i);
                    // Text and comment nodes have no attributes and are skipped, as are elements
                    // without a name attribute.
                    if (entry != null && entry.getAttributes() != null && entry.getAttributes().getNamedItem("name") != null) {
                        addEntry(entry);
                    }
                }
            } else
                status = 1;

            // The result list is not used; the outcome travels through status.
            return null;
        }

        @Override
        protected void handleResult(List<String> result) {
            // Status 1 shows an error and leaves the screen, status 2 only shows a message.
            switch (status) {
                case 1:
                    Toast.makeText(getActivity(), R.string.editPrefs_error_noValidFile, Toast.LENGTH_SHORT).show();
                    getMainActivity().onBackPressed();
                    break;
                case 2:
                    Toast.makeText(getActivity(), R.string.editPrefs_error_emptyFile, Toast.LENGTH_SHORT).show();
            }
            // The list gets an adapter only when status is still 0, so an empty file leaves the
            // list without one.
            if (status == 0)
                preferencesListView.setAdapter(new FileListAdapter(getActivity(), entries));

            super.handleResult(result);
        }

        // xml text to use instead of the lines read from the file
        public PreferencesLoadTask setXmlText(String xmlText) {
            // Returns the task itself so the call can be chained.
            this.xmlText = xmlText;
            return this;
        }
    }

}
