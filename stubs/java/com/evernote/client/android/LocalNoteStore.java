// Working replacement for the Evernote service behind the Android SDK's note-store client (not
// served by any registry): a NoteStore.Client of the real evernote-api jar whose calls used by the
// app (createNote, getNote, updateNote, findNotesMetadata) work on notes kept in a file on this
// device instead of going over Thrift. Search words follow Evernote's grammar in part: each word
// must be a word of the title or text ("word*" a word start), and created:day|month|year[-N]
// keeps the notes created since the start of that day, month or year, N back.
package com.evernote.client.android;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

class LocalNoteStore extends NoteStore.Client {
    private static final Object LOCK = new Object();

    private final EvernoteSession session;
    private final File file;

    LocalNoteStore(EvernoteSession session, File file) {
        super(null);
        this.session = session;
        this.file = file;
    }

    @Override
    public Note createNote(String authToken, Note note) throws EDAMUserException, EDAMSystemException {
        synchronized (LOCK) {
            checkAuth(authToken);
            List<Note> notes = load();
            Note stored = note.deepCopy();
            long now = System.currentTimeMillis();
            stored.setGuid(UUID.randomUUID().toString());
            stored.setCreated(now);
            stored.setUpdated(now);
            stored.setActive(true);
            notes.add(stored);
            save(notes);
            return stored.deepCopy();
        }
    }

    @Override
    public Note getNote(String authToken, String guid, boolean withContent, boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        synchronized (LOCK) {
            checkAuth(authToken);
            Note note = find(load(), guid).deepCopy();
            if (!withContent)
                note.unsetContent();
            return note;
        }
    }

    @Override
    public Note updateNote(String authToken, Note note) throws EDAMUserException, EDAMSystemException,
            EDAMNotFoundException {
        synchronized (LOCK) {
            checkAuth(authToken);
            List<Note> notes = load();
            Note stored = find(notes, note.getGuid());
            if (note.isSetTitle())
                stored.setTitle(note.getTitle());
            if (note.isSetContent())
                stored.setContent(note.getContent());
            // This stub copies only title and content and never sets an update sequence number.
            // The Evernote service also stores fields such as tags and attributes, and gives each
            // change a new sequence number.
            stored.setUpdated(System.currentTimeMillis());
            save(notes);
            return stored.deepCopy();
        }
    }

    /** The matching notes, newest first (oldest first if the filter asks ascending). */
    @Override
    public NotesMetadataList findNotesMetadata(String authToken, NoteFilter filter, int offset, int maxNotes,
            NotesMetadataResultSpec resultSpec) throws EDAMUserException, EDAMSystemException {
        synchronized (LOCK) {
            checkAuth(authToken);
            List<Note> found = new ArrayList<>();
            for (Note note : load())
                if (matches(note, filter.getWords()))
                    found.add(note);
            Comparator<Note> byCreated = new Comparator<Note>() {
                @Override
                public int compare(Note a, Note b) {
                    return Long.compare(a.getCreated(), b.getCreated());
                }
            };
            // This stub always sorts by creation time and ignores the filter's order, while the
            // Evernote service sorts by the NoteSortOrder the filter names.
            Collections.sort(found, filter.isAscending() ? byCreated : Collections.reverseOrder(byCreated));
            List<NoteMetadata> page = new ArrayList<>();
            for (int i = offset; i < found.size() && i < offset + maxNotes; i++) {
                Note note = found.get(i);
                NoteMetadata metadata = new NoteMetadata(note.getGuid());
                // This stub fills only title and created, while the service also fills fields such
                // as updated or content length when the spec asks for them.
                if (resultSpec.isIncludeTitle())
                    metadata.setTitle(note.getTitle());
                if (resultSpec.isIncludeCreated())
                    metadata.setCreated(note.getCreated());
                page.add(metadata);
            }
            return new NotesMetadataList(offset, found.size(), page);
        }
    }

    private void checkAuth(String authToken) throws EDAMUserException {
        if (authToken == null || !authToken.equals(session.getAuthToken())) {
            EDAMUserException e = new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
            e.setParameter("authenticationToken");
            throw e;
        }
    }

    private static Note find(List<Note> notes, String guid) throws EDAMNotFoundException {
        for (Note note : notes)
            if (note.getGuid().equals(guid))
                return note;
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier("Note.guid");
        e.setKey(guid);
        throw e;
    }

    private static boolean matches(Note note, String words) throws EDAMUserException {
        if (words == null)
            return true;
        String text = note.getTitle() + " " + (note.getContent() == null ? "" : note.getContent().replaceAll("<[^>]*>", " "));
        Set<String> noteWords = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        for (String term : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (term.isEmpty())
                continue;
            if (term.startsWith("created:")) {
                if (note.getCreated() < since(term.substring("created:".length())))
                    return false;
            } else if (term.endsWith("*")) {
                String prefix = term.substring(0, term.length() - 1);
                boolean any = false;
                for (String w : noteWords)
                    any |= w.startsWith(prefix);
                if (!any)
                    return false;
            } else if (!noteWords.contains(term)) {
                // Terms such as "-word", "tag:x" or "intitle:x" hold characters that the split of
                // note words removes, so they never match and the note is dropped. Evernote treats
                // these as a negation or a filter.
                return false;
            }
        }
        return true;
    }

    /** Start of "day", "month" or "year", optionally "-N" of them back, in milliseconds. */
    private static long since(String spec) throws EDAMUserException {
        String[] parts = spec.split("-");
        int back = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (parts[0].equals("day")) {
            c.add(Calendar.DAY_OF_MONTH, -back);
        } else if (parts[0].equals("month")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -back);
        } else if (parts[0].equals("year")) {
            c.set(Calendar.DAY_OF_YEAR, 1);
            c.add(Calendar.YEAR, -back);
        } else {
            // This stub reads only day, month and year, while Evernote's grammar also accepts
            // "week" and absolute dates. Here those end in BAD_DATA_FORMAT.
            EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
            e.setParameter("created:" + spec);
            throw e;
        }
        return c.getTimeInMillis();
    }

    @SuppressWarnings("unchecked")
    private List<Note> load() throws EDAMSystemException {
        if (!file.exists())
            return new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<Note>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw systemError(e);
        }
    }

    private void save(List<Note> notes) throws EDAMSystemException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(notes));
        } catch (IOException e) {
            throw systemError(e);
        }
    }

    private static EDAMSystemException systemError(Exception cause) {
        EDAMSystemException e = new EDAMSystemException(EDAMErrorCode.INTERNAL_ERROR);
        e.setMessage(String.valueOf(cause));
        return e;
    }
}
