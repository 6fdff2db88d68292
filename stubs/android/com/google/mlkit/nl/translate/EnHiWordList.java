/*
 * STAND-IN data, not part of the real ML Kit library: the small English-Hindi word list the
 * stand-in Translator translates with, one "english hindi" pair a line (Hindi in Devanagari).
 * It is Java source rather than a class-path resource because the build does not copy resources
 * from stubs/android. Where several English words share one Hindi word, the first line wins for
 * Hindi -> English.
 */
package com.google.mlkit.nl.translate;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Words are looked up one at a time in this fixed list, unlike ML Kit, whose Translator runs a
 * translation model downloaded to the device: here the word order stays as typed, and a word the
 * list lacks comes back unchanged.
 */
final class EnHiWordList {

    private static final String PAIRS = """
            i मैं
            me मुझे
            my मेरा
            we हम
            us हमें
            our हमारा
            you तुम
            your तुम्हारा
            he वह
            she वह
            that वह
            this यह
            it यह
            they वे
            them उन्हें
            their उनका
            his उसका
            her उसकी
            who कौन
            what क्या
            where कहाँ
            when कब
            why क्यों
            how कैसे
            which कौनसा
            is है
            are हैं
            am हूँ
            was था
            were थे
            be होना
            and और
            or या
            but लेकिन
            not नहीं
            no नहीं
            yes हाँ
            if अगर
            then तब
            so इसलिए
            because क्योंकि
            with साथ
            without बिना
            in में
            on पर
            at पर
            from से
            to को
            of का
            for लिए
            by द्वारा
            about बारे
            very बहुत
            much बहुत
            more अधिक
            less कम
            all सब
            some कुछ
            many कई
            every हर
            each प्रत्येक
            only केवल
            also भी
            again फिर
            now अब
            today आज
            tomorrow कल
            yesterday कल
            always हमेशा
            here यहाँ
            there वहाँ
            up ऊपर
            down नीचे
            before पहले
            after बाद
            soon जल्द
            late देर
            early जल्दी
            please कृपया
            thanks धन्यवाद
            thank धन्यवाद
            hello नमस्ते
            goodbye अलविदा
            sorry माफ़ी
            man आदमी
            woman औरत
            boy लड़का
            girl लड़की
            child बच्चा
            children बच्चे
            person व्यक्ति
            people लोग
            friend दोस्त
            family परिवार
            mother माँ
            father पिता
            brother भाई
            sister बहन
            son बेटा
            daughter बेटी
            husband पति
            wife पत्नी
            teacher शिक्षक
            student छात्र
            doctor डॉक्टर
            king राजा
            queen रानी
            name नाम
            house घर
            home घर
            room कमरा
            door दरवाज़ा
            window खिड़की
            school विद्यालय
            city शहर
            village गाँव
            country देश
            world दुनिया
            road सड़क
            market बाज़ार
            shop दुकान
            hospital अस्पताल
            water पानी
            food खाना
            eat खाना
            bread रोटी
            rice चावल
            milk दूध
            tea चाय
            fruit फल
            apple सेब
            mango आम
            banana केला
            vegetable सब्ज़ी
            sugar चीनी
            salt नमक
            fire आग
            air हवा
            wind हवा
            earth पृथ्वी
            sky आसमान
            sun सूरज
            moon चाँद
            star तारा
            rain बारिश
            cloud बादल
            river नदी
            sea समुद्र
            mountain पहाड़
            tree पेड़
            flower फूल
            leaf पत्ता
            forest जंगल
            animal जानवर
            dog कुत्ता
            cat बिल्ली
            cow गाय
            horse घोड़ा
            bird पक्षी
            fish मछली
            elephant हाथी
            lion शेर
            tiger बाघ
            snake साँप
            monkey बंदर
            day दिन
            night रात
            morning सुबह
            evening शाम
            week सप्ताह
            month महीना
            year साल
            time समय
            hour घंटा
            minute मिनट
            life जीवन
            death मृत्यु
            love प्यार
            heart दिल
            mind मन
            body शरीर
            head सिर
            eye आँख
            eyes आँखें
            ear कान
            nose नाक
            mouth मुँह
            hand हाथ
            foot पैर
            face चेहरा
            hair बाल
            blood ख़ून
            book किताब
            pen कलम
            paper काग़ज़
            letter पत्र
            word शब्द
            language भाषा
            story कहानी
            song गाना
            sing गाना
            music संगीत
            game खेल
            work काम
            job नौकरी
            money पैसा
            price क़ीमत
            thing चीज़
            question सवाल
            answer जवाब
            problem समस्या
            idea विचार
            truth सच
            true सच
            lie झूठ
            peace शांति
            war युद्ध
            power शक्ति
            knowledge ज्ञान
            happiness ख़ुशी
            fear डर
            anger ग़ुस्सा
            hope आशा
            dream सपना
            god भगवान
            car गाड़ी
            train रेलगाड़ी
            bus बस
            ship जहाज़
            colour रंग
            color रंग
            way रास्ता
            light रोशनी
            darkness अंधेरा
            health स्वास्थ्य
            medicine दवा
            clothes कपड़े
            table मेज़
            chair कुर्सी
            bed बिस्तर
            glass गिलास
            stone पत्थर
            gold सोना
            sleep सोना
            silver चाँदी
            iron लोहा
            go जाना
            come आना
            drink पीना
            wake जागना
            see देखना
            look देखना
            watch देखना
            hear सुनना
            listen सुनना
            speak बोलना
            say कहना
            tell बताना
            read पढ़ना
            write लिखना
            learn सीखना
            teach पढ़ाना
            know जानना
            think सोचना
            understand समझना
            want चाहना
            give देना
            take लेना
            make बनाना
            do करना
            run दौड़ना
            walk चलना
            sit बैठना
            play खेलना
            dance नाचना
            laugh हँसना
            cry रोना
            open खोलना
            close बंद
            buy ख़रीदना
            sell बेचना
            live रहना
            die मरना
            help मदद
            call बुलाना
            wait इंतज़ार
            find ढूँढना
            forget भूलना
            remember याद
            ask पूछना
            begin शुरू
            start शुरू
            stop रुकना
            win जीतना
            lose हारना
            fly उड़ना
            swim तैरना
            cook पकाना
            wash धोना
            meet मिलना
            send भेजना
            bring लाना
            keep रखना
            like पसंद
            need ज़रूरत
            try कोशिश
            good अच्छा
            bad बुरा
            big बड़ा
            small छोटा
            short छोटा
            long लंबा
            tall लंबा
            new नया
            old पुराना
            young जवान
            beautiful सुंदर
            ugly बदसूरत
            happy ख़ुश
            sad उदास
            hot गरम
            cold ठंडा
            fast तेज़
            slow धीमा
            easy आसान
            difficult कठिन
            hard कठिन
            right सही
            wrong ग़लत
            clean साफ़
            dirty गंदा
            rich अमीर
            poor ग़रीब
            strong मज़बूत
            weak कमज़ोर
            full भरा
            empty ख़ाली
            high ऊँचा
            low नीचा
            near पास
            far दूर
            first पहला
            last आख़िरी
            important ज़रूरी
            free मुफ़्त
            sweet मीठा
            bitter कड़वा
            red लाल
            blue नीला
            green हरा
            yellow पीला
            white सफ़ेद
            black काला
            brave बहादुर
            clever चतुर
            smart होशियार
            honest ईमानदार
            kind दयालु
            quiet शांत
            busy व्यस्त
            tired थका
            hungry भूखा
            thirsty प्यासा
            sick बीमार
            alone अकेला
            same समान
            different अलग
            great महान
            little थोड़ा
            other दूसरा
            second दूसरा
            one एक
            two दो
            three तीन
            four चार
            five पाँच
            six छह
            seven सात
            eight आठ
            nine नौ
            ten दस
            hundred सौ
            thousand हज़ार
            """;

    private static final Map<String, String> ENGLISH_TO_HINDI = new HashMap<>();
    private static final Map<String, String> HINDI_TO_ENGLISH = new HashMap<>();

    static {
        for (String line : PAIRS.split("\n")) {
            String[] pair = line.trim().split(" ");
            if (pair.length != 2) {
                continue;
            }
            String english = pair[0];
            String hindi = Normalizer.normalize(pair[1], Normalizer.Form.NFC);
            ENGLISH_TO_HINDI.putIfAbsent(key(english), hindi);
            HINDI_TO_ENGLISH.putIfAbsent(key(hindi), "i".equals(english) ? "I" : english);
        }
    }

    private EnHiWordList() {
    }

    /** Translates word by word; a pair other than en->hi or hi->en returns the text unchanged. */
    static String translate(String text, String sourceLanguage, String targetLanguage) {
        Map<String, String> words;
        if ("en".equals(sourceLanguage) && "hi".equals(targetLanguage)) {
            words = ENGLISH_TO_HINDI;
        } else if ("hi".equals(sourceLanguage) && "en".equals(targetLanguage)) {
            words = HINDI_TO_ENGLISH;
        } else {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int start = i;
            if (!isWordChar(text.codePointAt(i))) {
                // Everything between words (spaces, punctuation) is copied as it is.
                i += Character.charCount(text.codePointAt(i));
                out.append(text, start, i);
                continue;
            }
            i = wordEnd(text, i);
            String word = text.substring(start, i);
            String translated = words.get(key(word));
            out.append(translated != null ? translated : word);
        }
        return out.toString();
    }

    /** The end of the word starting at start; an apostrophe between letters stays in the word ("don't"). */
    private static int wordEnd(String text, int start) {
        int i = start;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (isWordChar(cp)) {
                i += Character.charCount(cp);
            } else if ((cp == '\'' || cp == '\u2019') && i + 1 < text.length()
                    && isWordChar(text.codePointAt(i + 1))) {
                i++;
            } else {
                break;
            }
        }
        return i;
    }

    /** Letters, digits and the combining marks Devanagari writes its vowel signs and virama with. */
    private static boolean isWordChar(int cp) {
        if (Character.isLetterOrDigit(cp)) {
            return true;
        }
        int type = Character.getType(cp);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK;
    }

    private static String key(String word) {
        return Normalizer.normalize(word, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }
}
