package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.Identifiable;
import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.storage.ActorTable;
import ir.bratevan.android.kafshdoozak.storage.PackTable;
import ir.bratevan.android.kafshdoozak.storage.PackUtilTable;
import ir.bratevan.android.kafshdoozak.storage.SceneTable;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.StorageLocation;

/**
 * synchronizes local packs with the packs received from server: changed packs, actors, scenes and resources
 * take the server's revision and details, packs found only on server are saved, and packs that are no longer
 * accessible are deleted or marked as not accessible.
 */
class SyncTask extends AsyncTask {
    /**
     * Gives access to owner.pack, whose database every table call uses and whose recent names list
     * collects saved packs.
     */
    final ImageSync owner;
    private final String tag = SyncTask.class.getName();
    private final Callback<TaskResult> callback;

    SyncTask(ImageSync owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * deletes hidden packs and marks the others as not accessible
     *
     * @param items list of items to process
     */
    private void uploadItems(List<Pack> items) {
        // Hidden packs are deleted outright; all others stay stored but lose access. An empty list
        // does nothing.
        for (Pack i : items) {
            // we want to delete all unwanted items
            if (i.isHidden())
                new PackTable(owner.pack.database).delete(i, owner.pack.database);
            else {
                i.setAccessible(false);
                new PackTable(owner.pack.database).update(i, owner.pack.database);
            }
        }
    }

    /**
     * stores actors and scenes of packs that became accessible under the matching local pack
     * and marks the local pack as accessible; both lists share the same order
     *
     * @param locals  local pack list
     * @param servers server packs
     */
    private void applyServerIds(List<Pack> locals, List<Pack> servers) {
        // c walks locals in step with servers, so locals must hold at least as many entries as
        // servers or get(c) throws.
        int c = 0;
        PackTable packTable = new PackTable(owner.pack.database);
        for (Pack p : servers) {
            // update actors
            ActorTable actorTable = new ActorTable(p);
            for (Actor a : p.getActors()) {
                a.setReady(true);
                a.setPack(locals.get(c));
                a.setStorageType(StorageLocation.EXT_FILE);
                a.setEnabled(true);
                actorTable.save(a, owner.pack.database);
            }
            // update scenes
            SceneTable sceneTable = new SceneTable(p);
            for (Scene m : p.getScenes()) {
                m.setReady(true);
                m.setPack(locals.get(c));
                m.setStorageType(StorageLocation.EXT_FILE);
                m.setEnabled(true);
                sceneTable.save(m, owner.pack.database);
            }
            // update pack
            locals.get(c).setEnabled(true);
            // change the status to accessible
            locals.get(c).setAccessible(true);
            // Only packs that became accessible here are recorded as recent; unchanged packs are
            // not.
            owner.pack.getRecentNames().add(locals.get(c).getName());
            packTable.update(locals.get(c), owner.pack.database);
            c++;
        }
    }

    /**
     * updates changed and adds new actors; returns true if there is any change
     */
    private boolean mergeFileEntries(List<Actor> locals, List<Actor> servers, Pack parent) {
        // Matching is by name only, comparing every server entry with every local one. A local
        // entry is rewritten only when its revision differs.
        List<Actor> neww = new ArrayList<>();
        List<Actor> changed = new ArrayList<>();
        // we search on servers side as server side value is more important
        for (Actor s : servers) {
            // default is new
            boolean nnew = true;
            for (Actor l : locals) {
                if (l.getName().equals(s.getName())) {
                    // so this one is definitely updated not new
                    nnew = false;
                    // If the revisions differ, the server's revision, texts and accessory flag
                    // replace the local ones. The local storage type and pack are kept.
                    if (l.getRevision() != s.getRevision()) {
                        l.setRevision(s.getRevision());
                        l.setLocalDescription(s.getLocalDescription());
                        l.setAccessory(s.isAccessory());
                        l.setLocalName(s.getLocalName());
                        changed.add(l);
                    }
                }
            }
            // A server actor with no local name match is inserted under the given parent pack.
            if (nnew)
                neww.add(s);
        }
        ActorTable actorTable = new ActorTable(parent);
        boolean c = false;
        // True if at least one actor was changed or inserted. Equal revisions count as no change.
        if (changed.size() > 0 || neww.size() > 0)
            c = true;
        // update changed
        for (Actor nn : changed) {
            nn.setEnabled(true);
            nn.setReady(true);
            actorTable.save(nn, owner.pack.database);
        }
        // insert new
        for (Actor nn : neww) {
            nn.setPack(parent);
            nn.setStorageType(StorageLocation.EXT_FILE);
            nn.setReady(true);
            nn.setEnabled(true);
            actorTable.save(nn, owner.pack.database);
        }
        return c;
    }

    /**
     * saves packs found on server but not locally
     */
    private void saveNewItems(List<Pack> packs) {
        // Actors and scenes are stored only for accessible packs. Hidden packs that are not
        // accessible are skipped entirely.
        for (Pack p : packs) {
            // actors and scenes are only saved for accessible packs
            if (p.isAccessible()) {
                // save actors
                ActorTable actorTable = new ActorTable(p);
                for (Actor a : p.getActors()) {
                    a.setStorageType(StorageLocation.EXT_FILE);
                    a.setEnabled(true);
                    a.setReady(true);
                    actorTable.save(a, owner.pack.database);
                }
                // save scenes
                SceneTable sceneTable = new SceneTable(p);
                for (Scene m : p.getScenes()) {
                    m.setStorageType(StorageLocation.EXT_FILE);
                    m.setEnabled(true);
                    m.setReady(true);
                    sceneTable.save(m, owner.pack.database);
                }
            }
            // if not accessible and hidden then we don't want to save
            if (p.isHidden() && !p.isAccessible())
                continue;
            // save resources
            PackUtilTable packUtilTable = new PackUtilTable(p);
            for (PackResource t : p.getResources()) {
                t.setStorageType(StorageLocation.EXT_FILE);
                t.setEnabled(true);
                t.setReady(true);
                packUtilTable.save(t, owner.pack.database);
            }
            p.setReady(true);
            p.setStorageType(StorageLocation.EXT_FILE);
            p.setEnabled(true);
            // New packs from the server are never stored as featured.
            p.setFeatured(false);
            // first mark them as ready
            p.setReady(true);
            owner.pack.getRecentNames().add(p.getName());
            new PackTable(owner.pack.database).save(p, owner.pack.database);
        }
    }

    /**
     * merges changed local packs with their server version; both lists share the same order
     */
    private void mergeItemFlags(List<Pack> server, List<Pack> local) {
        // server and local are parallel lists built together in computeSync, so index c pairs each
        // local pack with its server version.
        int c = 0;
        PackTable packTable = new PackTable(owner.pack.database);
        for (Pack p : local) {
            // check if there is any changes to the actors or scenes or resources
            boolean aChanged = false;
            boolean mChanged = false;
            // actors and scenes are only merged for accessible packs
            if (server.get(c).isAccessible()) {
                // Resources below are merged even when the pack is not accessible; actors and
                // scenes are merged only when it is.
                aChanged = mergeFileEntries(p.getActors(), server.get(c).getActors(), p);
                mChanged = mergeDetails(p.getScenes(), server.get(c).getScenes(), p);
            }
            boolean uChanged = mergeSubItems(p.getResources(), server.get(c).getResources(), p);
            // An update stays required if one is pending (e.g. the pack was just made accessible)
            // or any actor, scene or resource changed.
            p.setEnabled(p.isEnabled() || aChanged || mChanged || uChanged);
            // we have to fill all other changes like changes to prices
            p.setRevision(server.get(c).getRevision());
            p.setLocalName(server.get(c).getLocalName());
            p.setLocalDescription(server.get(c).getLocalDescription());
            p.setBasePrice(server.get(c).getBasePrice());
            p.setCurrentPrice(server.get(c).getCurrentPrice());
            packTable.update(p, owner.pack.database);
            c++;
        }
    }

    /**
     * updates changed and adds new scenes; returns true if there is any change
     */
    private boolean mergeDetails(List<Scene> local, List<Scene> server, Pack parent) {
        List<Scene> neww = new ArrayList<>();
        List<Scene> changed = new ArrayList<>();
        // we search on servers side as server side value is more important
        for (Scene s : server) {
            // default is new
            boolean nnew = true;
            for (Scene l : local) {
                if (l.getName().equals(s.getName())) {
                    // so this one is definitely updated not new
                    nnew = false;
                    // Unlike actors, a changed scene takes only the revision, local name and
                    // description.
                    if (l.getRevision() != s.getRevision()) {
                        l.setRevision(s.getRevision());
                        l.setLocalName(s.getLocalName());
                        l.setLocalDescription(s.getLocalDescription());
                        changed.add(l);
                    }
                }
            }
            if (nnew)
                neww.add(s);
        }
        SceneTable sceneTable = new SceneTable(parent);
        boolean c = false;
        if (changed.size() > 0 || neww.size() > 0)
            c = true;
        // update changed
        for (Scene nn : changed) {
            nn.setEnabled(true);
            nn.setReady(true);
            sceneTable.save(nn, owner.pack.database);
        }
        // insert new
        for (Scene nn : neww) {
            nn.setPack(parent);
            nn.setStorageType(StorageLocation.EXT_FILE);
            nn.setReady(true);
            nn.setEnabled(true);
            sceneTable.save(nn, owner.pack.database);
        }
        return c;
    }

    /**
     * returns true if there is any changes during this process
     */
    private boolean mergeSubItems(List<PackResource> local, List<PackResource> server, Pack parent) {
        List<PackResource> neww = new ArrayList<>();
        List<PackResource> changed = new ArrayList<>();
        // we search on servers side as server side value is more important
        for (PackResource s : server) {
            // default is new
            boolean nnew = true;
            for (PackResource l : local) {
                if (l.getName().equals(s.getName())) {
                    // so this one is definitely updated not new
                    nnew = false;
                    // A changed resource takes only the server revision; nothing else is copied.
                    if (l.getRevision() != s.getRevision()) {
                        l.setRevision(s.getRevision());
                        changed.add(l);
                    }
                }
            }
            if (nnew)
                neww.add(s);
        }
        PackUtilTable packUtilTable = new PackUtilTable(parent);
        boolean c = false;
        if (changed.size() > 0 || neww.size() > 0)
            c = true;
        // update changed
        for (PackResource u : changed) {
            u.setEnabled(true);
            u.setReady(true);
            packUtilTable.save(u, owner.pack.database);
        }
        // insert new
        for (PackResource u : neww) {
            u.setPack(parent);
            u.setStorageType(StorageLocation.EXT_FILE);
            u.setReady(true);
            u.setEnabled(true);
            packUtilTable.save(u, owner.pack.database);
        }
        return c;
    }

    /**
     * param[0] must be present. The result starts as ERROR and becomes SUCCESS only on the SUCCESS
     * path, so any other input status returns ERROR.
     */
    protected TaskResult computeSync(TaskResult... param) {
        TaskResult p = param[0];
        TaskResult Return = new TaskResult();
        Return.setStatus(ResultCode.ERROR);
        switch (p.getStatus()) {
            case SUCCESS: {
                List<Pack> serversChanged = new ArrayList<>();
                List<Pack> localChanged = new ArrayList<>();
                List<Pack> included = new ArrayList<>();
                List<Pack> localMissed = new ArrayList<>();
                List<Pack> serversMissed = new ArrayList<>();
                List<Pack> missedUploads = new ArrayList<>();
                // On success the result must carry an ItemGroup of Pack items; any other item type
                // fails the cast.
                ItemGroup sp = (ItemGroup) p.getUser();
                List<Pack> serverPacks = new ArrayList<>();
                // Null or empty items leave serverPacks empty, so nothing is merged and no local
                // pack is touched.
                if (sp.getItems() != null && sp.getItems().size() > 0) {
                    for (Identifiable i : sp.getItems())
                        serverPacks.add((Pack) i);
                }
                // get existing packs
                List<Pack> localPacks = new PackTable(this.owner.pack.database).selectAll(owner.pack.database);
                // divide packs into included, missed uploads, and found on servers but not locals
                for (Pack s : serverPacks) {
                    boolean found = false;
                    for (Pack l : localPacks) {
                        // One pack can land in several lists at once, e.g. both changed and newly
                        // accessible.
                        if (s.getName().equals(l.getName())) {
                            found = true;
                            /**
                             * revision priority is on server side, so if there is changes we keep both versions
                             * for merging
                             */
                            if (s.getRevision() != l.getRevision()) {
                                serversChanged.add(s);
                                localChanged.add(l);
                            }
                            /**
                             * accessibility priority is on server side as well; packs no longer accessible take
                             * the server's hidden flag
                             */
                            if (s.isAccessible() != l.isAccessible()) {
                                // Access granted on the server: the local pack is kept together
                                // with its server version for applyServerIds.
                                if (s.isAccessible()) {
                                    included.add(l);
                                    serversMissed.add(s);
                                } else {
                                    // Access withdrawn: the server's hidden flag decides in
                                    // uploadItems whether the pack is deleted or only marked not
                                    // accessible.
                                    l.setHidden(s.isHidden());
                                    missedUploads.add(l);
                                }
                            } else if (!l.isAccessible() && s.isHidden()) {
                                l.setHidden(s.isHidden());
                                missedUploads.add(l);
                            }
                        }
                    }
                    if (!found)
                        localMissed.add(s);
                }
                // applyServerIds runs before mergeItemFlags, so a pack in both lists ends with the
                // enabled flag computed by the merge.
                uploadItems(missedUploads);
                // packs that became accessible get their actors and scenes; both lists share the same order
                applyServerIds(included, serversMissed);
                // save packs found only on server
                saveNewItems(localMissed);
                // do updates and new creations
                mergeItemFlags(serversChanged, localChanged);
                Return.setStatus(ResultCode.SUCCESS);
                break;
            }
        }
        return Return;
    }

    protected void deliverResult(TaskResult intent) {
        callback.accept(intent);
    }

    /**
     * Runs off the main thread. Only the first parameter is read, as a TaskResult.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return computeSync((TaskResult) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread, so the callback receives the result there.
        deliverResult((TaskResult) o);
    }
}
