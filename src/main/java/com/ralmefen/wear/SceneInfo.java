package com.ralmefen.wear;

/**
 * One scene as the watch shows it: id, name and icon name. Value equality, so that a cached list
 * can be compared with a new one.
 */
public class SceneInfo {

    private final Integer sceneId;
    private final String name;
    private final String iconName;

    public SceneInfo(Integer sceneId, String name, String iconName) {
        this.sceneId = sceneId;
        this.name = name;
        this.iconName = iconName;
    }

    public Integer getSceneId() {
        return sceneId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SceneInfo)) return false;
        SceneInfo other = (SceneInfo) o;
        return eq(sceneId, other.sceneId) && eq(name, other.name) && eq(iconName, other.iconName);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (sceneId == null ? 0 : sceneId.hashCode()) + (name == null ? 0 : name.hashCode()))
                + (iconName == null ? 0 : iconName.hashCode());
    }
}
