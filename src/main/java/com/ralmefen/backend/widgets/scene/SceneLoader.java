/*
 * Fetches scenes, rooms, sections and icons with four requests sent together, and once all four
 * succeed it hands the listener one ordered list of visible scenes plus the icon set. Each request
 * callback stores its result in a field and then reports a value to onDownloaded, which adds it to
 * loadedMask. A sum of 15 triggers the build step, and a failure pushes the sum negative. The
 * build step nests rooms into sections and scenes into rooms, flattens them back in that nested
 * order, and then drops magic and hidden scenes.
 */
package com.ralmefen.backend.widgets.scene;

import android.util.Log;
import android.util.SparseArray;

import com.ralmefen.backend.api.ApiRequest;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.api.HcConnection;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.IconsRequest;
import com.ralmefen.dispatch.requests.RoomsRequest;
import com.ralmefen.dispatch.requests.ScenesRequest;
import com.ralmefen.dispatch.requests.SectionsRequest;
import com.ralmefen.dispatch.results.IconsResult;
import com.ralmefen.dispatch.results.RoomsResult;
import com.ralmefen.dispatch.results.ScenesResult;
import com.ralmefen.dispatch.results.SectionsResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.ArrayList;
import java.util.List;

public class SceneLoader {

    private List<Section> sections;
    private List<Room> rooms;
    private List<Scene> scenes;
    private SparseArray<IconSet> icons;

    /**
     * Counts every callback, success or failure, so that hasFailed only decides once all four
     * requests have answered.
     */
    private int responseCount = 0;
    /**
     * Sum of the values the callbacks report: 1, 2, 4 or 8 for each success and -100 for each
     * failure.
     */
    private int loadedMask = 0;

    private ErrorHandler errorHandler;
    /**
     * Receives the finished list, and is reached only when every request succeeded and building
     * did not throw.
     */
    private Marker listener;

    /**
     * The callbacks are stored before sending so that responses arriving later can reach them;
     * results come back through the request callbacks, not from this method.
     */
    public void load(HcSystem hcSystem, HcConnection connection, Marker listener, ErrorHandler errorHandler) {
        this.listener = listener;
        this.errorHandler = errorHandler;
        Log.v("MSG MOBILE", "getSortedScenes: " + hcSystem);
        responseCount = 0;
        loadedMask = 0;
        connection.sendRequests(buildRequests(), hcSystem);
    }

    /**
     * Called once per response, always after the success callback has assigned its field, so the
     * build step sees every list.
     */
    private void onDownloaded(int mask) {
        responseCount++;
        BaseApplication.logCustom("WIDGETS", "onDownloaded: " + mask);
        loadedMask += mask;
        if (allDownloaded()) {
            BaseApplication.logCustom("WIDGETS", "ALL DOWNLOADED!");
            // Any exception while nesting or filtering is logged and turned into an error callback
            // instead of escaping into the network callback.
            try {
                List<Scene> sortedScenes = buildSortedScenes();
                BaseApplication.logCustom("WIDGETS", "sorted scenes size: " + sortedScenes);
                listener.OnScenesDownloaded(sortedScenes, this.icons);
            } catch (Exception e) {
                BaseApplication.logException(e);
                errorHandler.onError();
            }
        } else if (hasFailed()) {
            errorHandler.onError();
        }
    }

    // icons (1) + scenes (2) + rooms (4) + sections (8)
    private boolean allDownloaded() {
        // Reachable only when each of the four requests succeeded once: 1+2+4+8 = 15. A single
        // -100 cannot be offset by any mix of the success values.
        return loadedMask == 15;
    }

    // every failed response adds -100 to the mask
    private boolean hasFailed() {
        // Once all four have answered, any failure leaves the sum at most -100 + 14 = -86; e.g.
        // rooms failing while the rest succeed gives 1 + 2 + 8 - 100 = -89, so the check fires.
        return responseCount == 4 && loadedMask <= 0;
    }

    /**
     * List order does not affect the outcome, because each callback reports its own value and the
     * sum does not depend on arrival order.
     */
    private List<ApiRequest<?, ?>> buildRequests() {
        ApiRequest<ScenesRequest, ScenesResult> scenesRequest = createScenesRequest();
        ApiRequest<RoomsRequest, RoomsResult> roomsRequest = createRoomsRequest();
        ApiRequest<SectionsRequest, SectionsResult> sectionsRequest = createSectionsRequest();
        ApiRequest<IconsRequest, IconsResult> iconsRequest = createIconsRequest();
        List<ApiRequest<?, ?>> requests = new ArrayList<>();
        requests.add(scenesRequest);
        requests.add(roomsRequest);
        requests.add(sectionsRequest);
        requests.add(iconsRequest);
        return requests;
    }

    /**
     * A success stores the scenes and reports 2; a failure reports -100 and leaves the field
     * untouched.
     */
    private ApiRequest<ScenesRequest, ScenesResult> createScenesRequest() {
        return new ApiRequest<>(new ScenesRequest(), new ApiCallback() {
            @Override
            public void onFailure(Object failure) {
                handleError((ApiError) failure);
            }

            @Override
            public void onSuccess(Object result) {
                handleScenes((ScenesResult) result);
            }

            public void handleScenes(ScenesResult scenesResult) {
                BaseApplication.logCustom("WIDGETS", "SCENES: " + scenesResult.getScenes().size());
                scenes = scenesResult.getScenes();
                onDownloaded(2);
            }

            public void handleError(ApiError apiError) {
                onDownloaded(-100);
            }
        });
    }

    /**
     * A success stores the icon set that is later passed to the listener and reports 1; a failure
     * reports -100.
     */
    private ApiRequest<IconsRequest, IconsResult> createIconsRequest() {
        return new ApiRequest<>(new IconsRequest(), new ApiCallback() {
            @Override
            public void onFailure(Object failure) {
                handleError((ApiError) failure);
            }

            @Override
            public void onSuccess(Object result) {
                handleIcons((IconsResult) result);
            }

            public void handleIcons(IconsResult iconsResult) {
                BaseApplication.logCustom("WIDGETS", "ICONS: " + iconsResult.getIcons().size());
                icons = iconsResult.getIcons();
                onDownloaded(1);
            }

            public void handleError(ApiError apiError) {
                onDownloaded(-100);
            }
        });
    }

    /**
     * A success stores the sections and reports 8; a failure reports -100.
     */
    public ApiRequest<SectionsRequest, SectionsResult> createSectionsRequest() {
        return new ApiRequest<>(new SectionsRequest(), new ApiCallback() {
            @Override
            public void onFailure(Object failure) {
                handleError((ApiError) failure);
            }

            @Override
            public void onSuccess(Object result) {
                handleSections((SectionsResult) result);
            }

            public void handleSections(SectionsResult sectionsResult) {
                BaseApplication.logCustom("WIDGETS", "SECTIONS: " + sectionsResult.getSections().size());
                sections = sectionsResult.getSections();
                onDownloaded(8);
            }

            public void handleError(ApiError apiError) {
                onDownloaded(-100);
            }
        });
    }

    /**
     * A success reports 4 and a failure reports -100; only this failure path also logs the error.
     */
    private ApiRequest<RoomsRequest, RoomsResult> createRoomsRequest() {
        return new ApiRequest<>(new RoomsRequest(), new ApiCallback() {
            @Override
            public void onFailure(Object failure) {
                handleError((ApiError) failure);
            }

            @Override
            public void onSuccess(Object result) {
                handleRooms((RoomsResult) result);
            }

            public void handleRooms(RoomsResult roomsResult) {
                BaseApplication.logCustom("WIDGETS", "ROOMS: " + roomsResult.getRooms().size());
                rooms = roomsResult.getRooms();
                // Runs after the field is assigned, because logRooms iterates over rooms.
                logRooms();
                onDownloaded(4);
            }

            public void handleError(ApiError apiError) {
                Log.v("MSG MOBILE", "error rooms: " + apiError);
                onDownloaded(-100);
            }
        });
    }

    /**
     * Must run only after all four fields are set. It adds to the downloaded lists themselves, so
     * those lists must accept add.
     */
    private List<Scene> buildSortedScenes() {
        // An extra room with an empty name, built from 0, Integer.MAX_VALUE and zeros. It is
        // appended while the matching section goes to index 0, and the later sorts reorder both.
        Room noRoom = new Room(0, "", Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0);
        rooms.add(noRoom);
        Section noSection = new Section(0, "", Integer.MAX_VALUE);
        sections.add(0, noSection);
        attachToSectionsAndRooms();
        // Filtering happens after flattening, so the order built from section, room and scene sort
        // orders is kept.
        return removeHiddenScenes(
                removeMagicScenes(
                        collectScenes()));
    }

    /**
     * Gives the same result as removeHiddenScenes(removeMagicScenes(allScenes)), as a new list,
     * with the input left as it was.
     */
    public List<Scene> filterVisibleScenes(List<Scene> allScenes) {
        List<Scene> visible = new ArrayList<>();
        visible.addAll(allScenes);
        List<Scene> withoutMagic = removeMagicScenes(allScenes);
        return removeHiddenScenes(withoutMagic);
    }

    /**
     * Keeps scenes whose type is not exactly the magic-scene string, in input order; getType() is
     * dereferenced, so every scene needs a non-null type.
     */
    public List<Scene> removeMagicScenes(List<Scene> allScenes) {
        List<Scene> visible = new ArrayList<>();
        for (Scene scene : allScenes) {
            if (!scene.getType().equals("com.ralmefen.magicScene")) {
                visible.add(scene);
            }
        }
        return visible;
    }

    /**
     * Keeps scenes not flagged hidden, in input order, in a new list.
     */
    public List<Scene> removeHiddenScenes(List<Scene> allScenes) {
        List<Scene> visible = new ArrayList<>();
        for (Scene scene : allScenes) {
            if (!scene.isHidden()) {
                visible.add(scene);
            }
        }
        return visible;
    }

    private void logRooms() {
        BaseApplication.logCustom("WIDGETS", "\nROOMS\n");
        for (Room room : rooms) {
            BaseApplication.logCustom("WIDGETS", "room: " + room.getName() + " " + room.getId());
        }
    }

    /**
     * Sections and rooms are sorted first, so rooms join each section's list in room order. A room
     * whose section id matches no section joins no section, and its scenes never reach
     * collectScenes. Scenes whose room id matches no room are dropped the same way.
     */
    private void attachToSectionsAndRooms() {
        DeviceQuery.sortByOrder(sections);
        DeviceQuery.sortByOrder(rooms);
        for (Room room : rooms) {
            Section section = findSectionById(room.getHeatingDeviceId());
            if (section != null) {
                BaseApplication.logCustom("WIDGETS", "room: " + room.getName() + " added to section: " + section.getName());
                // section.rooms is created lazily, so a section with no rooms keeps null; both
                // later loops check for that.
                if (section.rooms == null) {
                    section.rooms = new ArrayList<>();
                }
                section.rooms.add(room);
            }
        }
        for (Section section : sections) {
            if (section.rooms != null) {
                DeviceQuery.sortByOrder(section.rooms);
            }
        }
        // room.scenes is used without a null check, so every room, including the extra one, must
        // already hold a list.
        for (Scene scene : scenes) {
            Room room = findRoomById(scene.getRoomId());
            if (room != null) {
                BaseApplication.logCustom("WIDGETS", "scene: " + scene.getName() + " added to room: " + room.getName());
                room.scenes.add(scene);
            }
        }
        for (Room room : rooms) {
            DeviceQuery.sortByOrder(room.scenes);
        }
    }

    /**
     * Flattens in section order, then room order within the section, then scene order within the
     * room; e.g. section A with rooms R1 and R2 before section B yields R1's scenes, then R2's,
     * then B's.
     */
    private List<Scene> collectScenes() {
        List<Scene> result = new ArrayList<>();
        for (Section section : sections) {
            if (section.rooms == null) {
                continue;
            }
            for (Room room : section.rooms) {
                for (Scene scene : room.scenes) {
                    Log.v("MSG MOBILE", scene.getName() + " " + scene.getId());
                    result.add(scene);
                }
            }
        }
        return result;
    }

    /**
     * Linear search that returns the first room whose id equals roomId, or null.
     */
    private Room findRoomById(int roomId) {
        for (Room room : rooms) {
            if (room.getId().equals(roomId)) {
                return room;
            }
        }
        return null;
    }

    /**
     * Linear search that returns the first section whose id equals sectionId, or null.
     */
    private Section findSectionById(int sectionId) {
        BaseApplication.logCustom("WIDGETS", "find section with id: " + sectionId);
        for (Section section : sections) {
            if (section.getId().equals(sectionId)) {
                return section;
            }
        }
        return null;
    }
}
