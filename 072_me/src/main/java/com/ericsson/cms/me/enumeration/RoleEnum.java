/*
 * Maps free-text credit role names to a fixed set of role constants. When each constant is built,
 * it registers its display label and its own constant name as lowercase aliases. parse lowercases
 * its input and returns the first constant, in declaration order, whose aliases contain it. Blank
 * or unmatched input returns Other. value() gives the upper-cased constant name.
 */
package com.ericsson.cms.me.enumeration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum RoleEnum {

    /**
     * The argument is the display label, which can differ from the constant name (ArtDepartment
     * has "Art Department"); parse accepts both forms.
     */
    Actor("Actor"),
    Adaptation("Adaptation"),
    Analyst("Analyst"),
    Anchor("Anchor"),
    Author("Author"),
    Announcer("Announcer"),
    Animation("Animation"),
    ArtDepartment("Art Department"),
    Athlete("Athlete"),
    Background("Background"),
    BoomOperator("Boom Operator"),
    Cameraman("Cameraman"),
    Casting("Casting"),
    Characters("Characters"),
    Choreographer("Choreographer"),
    Cinematography("Cinematography"),
    Comic("Comic"),
    Commentator("Commentator"),
    Composer("Composer"),
    ComputerAnimator("Computer Animator"),
    ComputerGraphicsArtist("Computer Graphics Artist"),
    ComputerGraphicsSupervisor("Computer Graphics Supervisor"),
    Conductor("Conductor"),
    ConstructionCoordinator("Construction Coordinator"),
    Consultant("Consultant"),
    CoordinatingProducer("Coordinating Producer"),
    Correspondent("Correspondent"),
    Costume("Costume"),
    Creative("Creative"),
    Creator("Creator"),
    Design("Design"),
    DialogueEditor("Dialogue Editor"),
    DigitalEffects("Digital Effects"),
    DigitalEffectsSupervisor("Digital Effects Supervisor"),
    Director("Director"),
    Distributor("Distributor"),
    Editor("Editor"),
    EffectsArtist("Effects Artist"),
    ElectricalDepartment("Electrical Department"),
    Executive("Executive"),
    ExecutiveProducer("Executive Producer"),
    FightChoreographer("Fight Choreographer"),
    FilmEditing("Film Editing"),
    FoleyArtist("Foley Artist"),
    Graphics("Graphics"),
    Guest("Guest"),
    GuestStar("Guest Star"),
    HairStylist("Hair Stylist"),
    HeadCoach("HeadCoach"),
    Host("Host"),
    Judge("Judge"),
    KeyGrip("Key Grip"),
    Lighting("Lighting"),
    LocationManager("Location Manager"),
    Lyricist("Lyricist"),
    Makeup("Makeup"),
    MartialArts("Martial Arts"),
    Mixing("Mixing"),
    Music("Music"),
    Narrator("Narrator"),
    Organization("Organization"),
    OpenCircle("OpenCircle"),
    OriginalConcept("Original Concept"),
    OriginalMusicAndSongs("Original Music and Songs"),
    OriginalTheme("Original Theme"),
    Other("Other"),
    Participant("Participant"),
    Photographer("Photographer"),
    Player("Player"),
    PostProduction("Post-Production"),
    Producer("Producer"),
    PropertyMaster("Property Master"),
    Publisher("Publisher"),
    Recording("Recording"),
    Reporter("Reporter"),
    Researcher("Researcher"),
    Scene("Scene"),
    Score("Score"),
    Script("Script"),
    Self("Self"),
    SetDresser("Set Dresser"),
    Singer("Singer"),
    Songs("Songs"),
    Sound("Sound"),
    SpecialEffects("Special Effects"),
    Stage("Stage"),
    Story("Story"),
    Stunts("Stunts"),
    Technical("Technical"),
    TitlePhotographer("Title Photographer"),
    UnitManager("Unit Manager"),
    VisualEffects("Visual Effects"),
    Voice("Voice"),
    Writer("Writer")
    ;

    /**
     * Lowercase strings that parse matches against. Each constant has its own list, which lives as
     * long as the enum class is loaded.
     */
    private final List<String> aliases = new ArrayList<>();

    /**
     * Registers both the label and the constant name. So Actor holds "actor" twice, and
     * ArtDepartment holds "art department" and "artdepartment".
     */
    RoleEnum(String alias) {
        mapping(alias, this.name());
    }

    /**
     * Upper-cases the constant name, not the label, so ArtDepartment gives "ARTDEPARTMENT" rather
     * than "ART DEPARTMENT".
     */
    public String value() {
        return this.name().toUpperCase();
    }

    /**
     * Public, so other code can add aliases at any time. Each alias is lowercased and appended,
     * duplicates are kept, and the change affects every later parse call.
     */
    public void mapping(String... aliases) {
        for (String alias : aliases) {
            this.aliases.add(alias.toLowerCase());
        }
    }

    /**
     * Both sides are lowercased, so only case is ignored. Spacing and punctuation must match: "ART
     * DEPARTMENT" and "artdepartment" both give ArtDepartment, but "Art-Department" gives Other.
     */
    public static RoleEnum parse(String role) {
        if (StringUtils.isBlank(role)) {
            return Other;
        }

        // A linear scan in declaration order. If two constants held the same alias, the earlier
        // one would be returned.
        for (RoleEnum value : RoleEnum.values()) {
            if (value.aliases.contains(role.toLowerCase())) {
                return value;
            }
        }

        return Other;
    }
}
