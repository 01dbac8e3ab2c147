/*
 * Parses an animation text file from a Scanner into an AnimationData. load reads three header
 * lines, then skips to each --STAGE-- marker and hands the Scanner to loadSegment, which reads one
 * segment and records every referenced actor and background in the shared result. Names the
 * session bridge cannot resolve become CachedActor or CachedScene placeholders, which are also
 * listed in the external sets. Both methods consume the Scanner in place, so the file must keep
 * the exact line order they read.
 */
package ir.bratevan.android.kafshdoozak.util.animation3;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.CachedActor;
import ir.bratevan.android.kafshdoozak.entity.CachedScene;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.storage.StorageLocation;

import java.util.Scanner;

/**
 * utility class responsible for loading an animation file and converting it to {@link AnimationData}
 * it doesnt perform any animation calculations nor it does track animation data.
 * also it doesnt play the animation.
 */
public class AnimationLoader {

    /**
     * converts animation file content into organized class containing animation data
     * a utility method.
     *
     * @return AnimationData parsed from file and ready for use
     */
    public static AnimationData load(Scanner sc, AppSession context) {
        // The first line is read only to be logged.
        Log.i("AnimationLoader", "Loading animation with " + sc.nextLine() + " | " + System.currentTimeMillis());
        final String totalDuration = sc.nextLine().split(":")[1];
        // Header values follow the first colon, so 'times:100@200' gives the strings 100 and 200
        // and a frameCount of 2.
        final String[] timings = sc.nextLine().split(":")[1].split("@");
        AnimationData result = new AnimationData(timings.length, totalDuration, timings);

        String trim;
        SceneHandle handle = null;
        int stage = 0;
        // Each pass discards lines up to the next --STAGE-- marker and then parses one segment;
        // stage numbers count from 0 in file order.
        while (sc.hasNextLine()) {
            trim = sc.nextLine();
            while (!trim.equals("--STAGE--"))
                trim = sc.nextLine();

            handle = loadSegment(sc, stage, context, result);
            result.segments.add(handle);
            stage++;
        }

        Log.i("AnimationLoader", "Finished loading animation " + System.currentTimeMillis());
        return result;
    }

    /**
     * Reads an optional BACKGROUND: or BACK: line, a count line such as 'x:3', that many actor
     * names, then keyframe blocks until --END-OF-ANIMATION-SEGMENT--. It fills the sets of result
     * but leaves adding the returned segment to the caller.
     */
    public static SceneHandle loadSegment(Scanner sc, int segmentNumber, AppSession context, AnimationData result) {

        // load segment header
        Scene trackHandle = null;
        String trim;
        String tempTrack;
        String tempActor;
        int charNum;
        trim = sc.nextLine();
        if (trim.startsWith("BACKGROUND:") || trim.startsWith("BACK:")) {
            tempTrack = trim.split(":")[1];
            trackHandle = context.bridge.findScene(tempTrack);
            // An unresolved background becomes a ready placeholder stored as an external file and
            // goes into both background sets.
            if (trackHandle == null) {
                trackHandle = new CachedScene();
                trackHandle.setReady(true);
                trackHandle.setStorageType(StorageLocation.EXT_FILE);
                trackHandle.setName(tempTrack);
                result.getExternalBackgrounds().add((CachedScene) trackHandle);
            }
            result.getBackgrounds().add(trackHandle);
            trim = sc.nextLine();
        }
        // With no background line, the first line read is already the count line.
        charNum = Integer.parseInt(trim.split(":")[1]);

        Actor[] characters;
        Actor singleCharacter;
        // number of characters that are not dummies
        int activeCharNum = charNum;
        characters = new Actor[charNum];
        for (int i = 0; i < charNum; i++) {
            tempActor = sc.nextLine();
            // A --DUMMY-- slot stays null and lowers activeCharNum, so with 3 slots and one dummy
            // each keyframe reads only 2 coordinate lines.
            if (tempActor.equals("--DUMMY--")) {
                characters[i] = null;
                activeCharNum--;
            } else {
                singleCharacter = context.bridge.findActor(tempActor);
                if (singleCharacter == null) {
                    singleCharacter = new CachedActor();
                    singleCharacter.setReady(true);
                    singleCharacter.setStorageType(StorageLocation.EXT_FILE);
                    singleCharacter.setName(tempActor);
                    result.getExternalCharacters().add((CachedActor) singleCharacter);
                }
                characters[i] = singleCharacter;
                result.getCharacters().add(singleCharacter);
            }
        }

        // ACTUAL ANIMATION
        long duration;
        String[] times;
        float[][] coords;
        Keyframe nextFrame;

        SceneHandle current = new SceneHandle(segmentNumber, charNum, characters, trackHandle);
        // The first line after the actor names is discarded; the second is the first keyframe's
        // duration or the end marker.
        trim = sc.nextLine();
        trim = sc.nextLine();
        while (!trim.equals("--END-OF-ANIMATION-SEGMENT--")) {

            duration = Long.parseLong(trim);
            times = sc.nextLine().split("@");
            // One row per non-dummy slot, so once a dummy has been skipped the row indices no
            // longer line up with the characters array.
            coords = new float[activeCharNum][2];

            String[] temp;

            for (int i = 0; i < activeCharNum; i++) {
                // Each coordinate line is x@y; a line without @ throws
                // ArrayIndexOutOfBoundsException.
                temp = sc.nextLine().split("@");
                coords[i] = new float[2];
                coords[i][0] = Float.parseFloat(temp[0]);
                coords[i][1] = Float.parseFloat(temp[1]);
            }

            nextFrame = new Keyframe(duration, times, coords);
            current.keyframes.add(nextFrame);
            trim = sc.nextLine();
        }
        return current;
    }

}
