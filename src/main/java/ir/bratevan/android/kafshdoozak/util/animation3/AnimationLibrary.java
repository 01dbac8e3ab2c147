/*
 * Builds three name-keyed maps over the packs the session returns, so scenes, actors and packs can
 * be looked up by name. The constructor fills the maps once from that list; packs added to the
 * session later are not in them.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.util.AppSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class
AnimationLibrary
{
    private Map<String, Scene> scenesByName;
    private Map<String, Actor> actorsByName;
    private Map<String, Pack> packsByName;

    private List<Pack> packs;

    public
    AnimationLibrary(AppSession session)
    {
        scenesByName = new HashMap<String, Scene>();
        actorsByName = new HashMap<String, Actor>();
        packsByName = new HashMap<String, Pack>();

        packs = session.getItems();

        for (Pack s : packs)
        {
            // Keys are shared across all packs, so a duplicate name in a later pack replaces the
            // earlier entry.
            for (Actor a : s.getActors())
                actorsByName.put(a.getName(), a);

            for (Scene t : s.getScenes())
                scenesByName.put(t.getName(), t);

            packsByName.put(s.getName(), s);
        }
    }

    /**
     * Each lookup returns null when no entry has that name.
     */
    public Scene findScene(String name){return scenesByName.get(name);}

    public Actor findActor(String name){return actorsByName.get(name);}

    public Pack findPack(String name){return packsByName.get(name);}

}
