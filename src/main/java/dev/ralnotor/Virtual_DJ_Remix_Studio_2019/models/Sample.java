/*
 * Immutable value object: a name and three sound resource ids are set once by the constructor and
 * read back through getters.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

/**
 * A named scratch sample made of three raw sound resources (R.raw ids).
 */
public class Sample {
    private String name;
    private int soundId1;
    private int soundId2;
    private int soundId3;

    /**
     * The ids keep the order given, so soundId1 to soundId3 come back as passed; none is checked
     * to be a valid resource.
     */
    public Sample(String name, int soundId1, int soundId2, int soundId3) {
        this.name = name;
        this.soundId1 = soundId1;
        this.soundId2 = soundId2;
        this.soundId3 = soundId3;
    }

    public String getName() {
        return name;
    }

    public int getSoundId1() {
        return soundId1;
    }

    public int getSoundId2() {
        return soundId2;
    }

    public int getSoundId3() {
        return soundId3;
    }
}
