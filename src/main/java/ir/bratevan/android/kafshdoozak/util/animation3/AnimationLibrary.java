package ir.bratevan.android.kafshdoozak.util.animation3;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.util.AppSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes every pack, and each pack's actors and scenes, by name. A later entry with the same name
 * replaces an earlier one, even across packs. Lookups return null for unknown names.
 */
public class
AnimationLibrary
{
    private Map<String, Scene> tracksByName;
    private Map<String, Actor> soundsByName;
    private Map<String, Pack> sequencesByName;

    private List<Pack> sequences;

    public
    AnimationLibrary(AppSession session)
    {
        tracksByName = new HashMap<String, Scene>();
        soundsByName = new HashMap<String, Actor>();
        sequencesByName = new HashMap<String, Pack>();

        sequences = session.getItems();

        for (Pack s : sequences)
        {
            for (Actor a : s.getActors())
                soundsByName.put(a.getName(), a);

            for (Scene t : s.getScenes())
                tracksByName.put(t.getName(), t);

            sequencesByName.put(s.getName(), s);
        }
    }

    public Scene findTrack(String name){return tracksByName.get(name);}

    public Actor findSound(String name){return soundsByName.get(name);}

    public Pack findSequence(String name){return sequencesByName.get(name);}

}
