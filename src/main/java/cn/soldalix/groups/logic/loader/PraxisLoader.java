/*
 * Reads question rows in one of two modes: by chapter when a chapter id was given, otherwise by an
 * explicit id list. Each row is packed into a JsonObject and parsed with Question.fromJson, and
 * rows whose id is not a number or that fail to parse are skipped. In id mode the result is
 * rebuilt in the order of the selected ids. Reloads come from the observer this class registers on
 * the question URI through the createContentObserver hook.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Question;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Loads stored practice questions (the Praxis table): those of a chapter, or the ones with the
 * selected ids. Each row becomes a {@link Question} with its id, type, status, difficulty, author
 * and text. Reloads when the table changes.
 */
public class PraxisLoader extends BaseListLoader<Question> {

    private static final String[] PROJECTION = {"qId", "TYPE", "status", "DIFF", "fromU", "content"};

    private final String userId;
    private final String chapterId;
    /**
     * Read only when chapterId is null; a loader built for a chapter ignores any ids set later.
     */
    private ArrayList<String> selectedIds;

    /** The questions of one chapter (course). */
    public PraxisLoader(Context context, String userId, String chapterId) {
        super(context);
        this.userId = userId;
        this.chapterId = chapterId;
    }

    /** The questions with these ids, in the order of the ids. */
    public PraxisLoader(Context context, String userId, ArrayList<String> selectedIds) {
        super(context);
        this.userId = userId;
        this.chapterId = null;
        this.selectedIds = selectedIds;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    protected Loader.ForceLoadContentObserver createContentObserver() {
        Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
        // Registered with descendants, so a change to any question row forces a reload.
        getContext().getContentResolver().registerContentObserver(ContentUris2.QuestionUri.CONTENT_URI, true, observer);
        return observer;
    }

    @Override
    public ArrayList<Question> loadInBackground() {
        ArrayList<Question> list = new ArrayList<Question>();
        String selection;
        String[] args;
        if (chapterId != null) {
            // Chapter mode leaves out rows marked 'd'; id mode has no status test, so a selected
            // question marked 'd' is still loaded.
            selection = "userId=? AND cId=? AND (status IS NULL OR status!='d')";
            args = new String[]{userId, chapterId};
        } else {
            // A null or empty id list returns an empty list without a query.
            if (selectedIds == null || selectedIds.isEmpty()) {
                return list;
            }
            StringBuilder sb = new StringBuilder("userId=? AND qId");
            ContentQueries.appendInClause(selectedIds.size(), sb);
            selection = sb.toString();
            // The arguments are the user id and then the ids in order, matching userId=? followed
            // by the qId placeholders.
            args = new String[selectedIds.size() + 1];
            args[0] = userId;
            for (int i = 0; i < selectedIds.size(); i++) {
                args[i + 1] = selectedIds.get(i);
            }
        }
        Cursor c = ContentQueries.queryContent(getContext(), ContentUris2.QuestionUri.CONTENT_URI, PROJECTION, selection, args);
        try {
            while (c != null && c.moveToNext()) {
                JsonObject json = new JsonObject();
                try {
                    // Long.valueOf turns text such as "07" into 7; a non-numeric or null id throws
                    // NumberFormatException and the row is skipped.
                    json.addProperty("id", Long.valueOf(c.getString(0)));
                } catch (NumberFormatException e) {
                    continue;
                }
                json.addProperty("type", c.getString(1));
                json.addProperty("status", c.getString(2));
                json.addProperty("difficulty", c.getString(3));
                json.addProperty("fromUserId", c.getString(4));
                json.addProperty("title", c.getString(5));
                Question q = Question.fromJson(json.toString());
                if (q != null) {
                    list.add(q);
                }
            }
        } finally {
            ContentQueries.closeCursor(c);
        }
        // For each selected id the first question whose printed id equals it is taken. Ids with no
        // loaded question are dropped, and an id given twice yields its question twice.
        if (chapterId == null) {
            ArrayList<Question> ordered = new ArrayList<Question>();
            for (String id : selectedIds) {
                for (Question q : list) {
                    if (id.equals(String.valueOf(q.getId()))) {
                        ordered.add(q);
                        break;
                    }
                }
            }
            return ordered;
        }
        return list;
    }
}
