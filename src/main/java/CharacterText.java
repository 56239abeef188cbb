/**
 * 对话文本数据类
 * 提供对话/邀请的文本生成方法。
 */
public final class CharacterText {

    public static byte dialogueIndex;
    public static String cachedText;

    static {
        // Both statics are set when the class is first loaded. Without this line cachedText would
        // start as null rather than as a String.
        dialogueIndex = 0;
        cachedText = "";
    }

    /**
     * 获取邀请对话文本
     * @param playerIdx 角色索引
     * @param actionType 操作类型（3=打麻将邀请, 4=画像邀请）
     * @return 显示的对话文本
     */
    public static String getPromptText(int playerIdx, int actionType) {
        // Portrait requests (actionType 4) are handled before the per-character switch. Every
        // index therefore gets the same sentence, with only the character's name swapped in. For
        // example, playerIdx 2 reads GameMain.characterNames[2] and places it between the two
        // fixed pieces.
        if (actionType == 4) {
            // StringBuffer appends the fixed prefix, the name and the fixed suffix in that order.
            // playerIdx must be a valid index into GameMain.characterNames, or the array access
            // throws. A null name would be appended as the text null.
            return new StringBuffer().append("\u60f3\u8981").append(GameMain.characterNames[playerIdx])
                    .append("\u7684\u753b\u50cf\uff1f\u90a3\u5c31\u770b\u4f60\u6709\u6ca1\u6709\u90a3\u4e2a\u672c\u4e8b\uff01")
                    .toString();
        } else {
            // Every other actionType reaches this switch. Each playerIdx from 0 to 7 has its own
            // inner switch on actionType, and only actionType 3 returns that character's own
            // invitation line.
            switch (playerIdx) {
                case 0:
                    // For character 0, getPromptText(0, 3) returns the fixed line below. Any other
                    // actionType that reaches here matches no case and leaves through the break.
                    switch (actionType) {
                        case 3:
                            return "\u6253\u9ebb\u5c06\u8d62\u70b9\u94b1\uff01\u6211\u8981\u7ed9\u9999\u541b\u8d4e\u8eab\u3002\u6253\u5417\uff1f";
                        case 4:
                            return "";
                    }
                    // This break exits only the outer switch, so an unmatched actionType goes on
                    // to the shared fallback return after the switch.
                    break;

                case 1:
                    switch (actionType) {
                        case 3:
                            // Returned for getPromptText(1, 3). The line is a constant, so no game
                            // state changes it.
                            return "\u6211\u662f\u5434\u4e09\u6842\uff0c\u5c06\u6765\u4e00\u5b9a\u5f53\u738b\u7237\uff0c\u60f3\u4e0e\u672c\u738b\u7237\u8fc7\u4e24\u62db\uff1f";
                        case 4:
                            return "";
                    }
                    break;

                // Character 2 follows the same pattern: getPromptText(2, 3) returns the line
                // below, and getPromptText(2, 5) breaks out to the fallback.
                case 2:
                    switch (actionType) {
                        case 3:
                            return "\u6211\u8981\u76d6\u201c\u7edb\u4e91\u697c\u201d\u548c\u201c\u7ea2\u8c46\u9986\u201d\u7ed9\u5982\u662f\uff01\u501f10\u4e07\u94b1\uff0c\u501f\u5417?";
                        case 4:
                            return "";
                    }
                    break;

                case 3:
                    switch (actionType) {
                        case 3:
                            return "\u8fd9\u4f4d\u5e05\u54e5\u4e5f\u6765\u9ebb\u5c06\u7684\u5417\uff1f";
                        case 4:
                            return "";
                    }
                    break;

                // Character 4's inner switch works like the others, so only actionType 3 selects a
                // line here.
                case 4:
                    switch (actionType) {
                        case 3:
                            return "\u56fd\u5f3c\u5728\u7262\u623f\u91cc\u4e0d\u77e5\u9053\u5982\u4f55\u3002\u8d2a\u5b98\u898110\u4e07\u624d\u80af\u653e\u4eba\u3002\u4f60\u6709\u5417\uff1f";
                        case 4:
                            return "";
                    }
                    break;

                case 5:
                    switch (actionType) {
                        case 3:
                            return "\u6253\u9ebb\u5c06\u516c\u5b50\u8d62\u6211\u53c8\u5982\u4f55\uff1f\u4e09\u8fde\u5e84\u8d62\u6211\u624d\u662f\u672c\u4e8b\uff01\u6562\u6765\u5417\uff1f";
                        case 4:
                            return "";
                    }
                    break;

                case 6:
                    switch (actionType) {
                        case 3:
                            return "\u6ca1\u60f3\u5230\u62a5\u5b98\u4e5f\u8981\u82b1\u8fd9\u4e48\u591a\u94b1\uff0c\u80fd\u501f10\u4e07\u5417\uff1f";
                        case 4:
                            return "";
                    }
                    break;

                // Case 7 is the last case and has no break. When its inner switch matches nothing,
                // the outer switch simply ends, which has the same effect as a break.
                case 7:
                    switch (actionType) {
                        case 3:
                            return "\u5bb6\u91cc\u63ed\u4e0d\u5f00\u9505\u4e86\uff0c\u516c\u5b50\u652f\u63011\u4e07\u597d\u5417\uff1f";
                        case 4:
                            return "";
                    }
            }
            // Fallback text for any playerIdx outside 0 to 7 and for any actionType other than 3
            // or 4. For example, getPromptText(9, 3) and getPromptText(0, 5) both return this
            // line.
            return "\u6ca1\u6709\u4eba\u77e5\u9053\u4e3a\u4ec0\u4e48\uff01";
        }
    }

    /**
     * 获取对话台词
     * 根据 MahjongGame.randomBelow(4) 的结果选择两组台词之一。
     * @param actorIdx 角色索引
     * @param lineIdx 台词索引（0-5）
     * @return 对话文本
     */
    public static String getSpeechLine(int actorIdx, int lineIdx) {
        // choice is assigned only in the shared-line branch. The per-actor branch never reads it.
        int choice;
        // One call to MahjongGame.randomBelow(4) picks the set of lines. A result of 0 selects the
        // character's own six lines, and any other result selects shared lines that ignore
        // actorIdx. So for a fixed lineIdx, the character-specific line appears only when this
        // call returns 0.
        if (MahjongGame.randomBelow(4) == 0) {
            // Character-specific table: actorIdx 0 to 7 picks the character and lineIdx 0 to 5
            // picks the line. For example, actorIdx 5 with lineIdx 3 returns the entry under case
            // 3 of actor case 5.
            switch (actorIdx) {
                case 0:
                    // Actor 0 has a distinct line for every lineIdx from 0 to 5. getSpeechLine(0,
                    // k) returns case k here whenever the first draw was 0.
                    switch (lineIdx) {
                        case 0:
                            return "\u516c\u5b50\u4f60\u542c\u8bf4\u8fc7\u201c\u660e\u590d\u793e\u56db\u516c\u5b50\u201d\u5417\uff1f";
                        case 1:
                            return "\u516c\u5b50\u624d\u540d\u6587\u85fb\uff0c\u8d76\u5f97\u4e0a\u8521\u9095\u3002";
                        case 2:
                            return "\u516c\u5b50\u6211\u5f39\u66f2\u300a\u7435\u7436\u300b\u4f60\u542c\u597d\u5417\uff1f";
                        case 3:
                            return "\u6843\u82b1\u6247\uff0c\u6247\u6843\u82b1\u3002\u516c\u5b50\u660e\u767d\u6211\u8bf4\u4ec0\u4e48\u5417\uff1f";
                        case 4:
                            return "\u516c\u5b50\u5e94\u8be5\u591a\u4e3a\u56fd\u5bb6\u5174\u4ea1\u60f3\u60f3\u3002";
                        case 5:
                            return "\u5974\u5bb6\u767d\u7389\u4e4b\u8eab\u4e0e\u4e86\u516c\u5b50\uff0c\u53ea\u671b\u516c\u5b50\u4e0d\u5fd8\u590d\u5174\u5927\u4e8b\u3002";
                    }
                    // An out-of-range lineIdx breaks out of the actor switch. Nothing else runs
                    // inside this branch, so the method drops to the final fallback return and
                    // never tries the shared lines.
                    break;

                case 1:
                    // Actor 1 uses the same lineIdx layout; for example, lineIdx 4 returns the
                    // case 4 entry.
                    switch (lineIdx) {
                        case 0:
                            return "\u5434\u4e09\u6842\u4e0d\u4f1a\u53cd\uff01";
                        case 1:
                            return "\u5974\u5bb6\u7b97\u5366\u201c\u4e71\u4e16\u7ea2\u989c\u201d\u3002\u516c\u5b50\u80fd\u7ed9\u5974\u5bb6\u4e00\u89e3\u5417\uff1f";
                        case 2:
                            return "\u516c\u5b50\u770b\u5974\u5bb6\u76f8\u8c8c\u505a\u5f97\u738b\u5983\u4e0d\uff1f";
                        case 3:
                            return "\u957f\u4f2f\u4e3a\u6211\u4e0d\u4e49\uff0c\u5974\u5bb6\u4e0d\u5982\u6b7b\u4e86\u5e72\u51c0\u3002";
                        case 4:
                            return "\u5974\u5bb6\u547d\u4e2d\u8fd8\u6709\u4e00\u52ab\uff0c\u52ab\u5728\u95ef\u738b\u8fdb\u4eac\u4e4b\u65f6\uff01";
                        case 5:
                            return "\u5974\u5bb6\u662f\u7978\u6c34\uff0c\u4eca\u65e5\u8ddf\u4e86\u516c\u5b50\uff0c\u516c\u5b50\u6015\u4e0d\uff1f";
                    }
                    break;

                case 2:
                    switch (lineIdx) {
                        case 0:
                            return "\u6211\u89c1\u9752\u5c71\u591a\u59a9\u5a9a\uff0c\u6599\u9752\u5c71\u89c1\u6211\u5e94\u5982\u662f\u3002";
                        case 1:
                            return "\u5974\u5bb6\u672c\u540d\u6768\u7231\uff0c\u6d59\u6c5f\u5609\u5174\u4eba\u3002";
                        case 2:
                            return "\u591a\u624d\u591a\u60c5\u7684\u516c\u5b50\u4e3a\u6570\u4e0d\u5c11\uff0c\u53ef\u6709\u51e0\u4e2a\u80fd\u60c5\u6709\u72ec\u949f\uff1f";
                        case 3:
                            return "\u8349\u8863\u5bb6\u4f4f\u65ad\u6865\u4e1c\uff0c\u597d\u53e5\u6e05\u5982\u6e56\u4e0a\u98ce\u3002\u8fd1\u65e5\u897f\u51b7\u5938\u67f3\u9690\uff0c\u6843\u82b1\u5f97\u6c14\u7f8e\u4eba\u4e2d\u3002";
                        case 4:
                            return "\u6211\u7231\u4f60\u767d\u4e2a\u5934\u53d1\u4e4c\u4e2a\u8089\uff01";
                        case 5:
                            return "\u9690\u5c45\u4e16\u5916,\u4e0d\u4e8b\u6e05\u5ef7,\u4e5f\u7b97\u5bf9\u5f97\u8d77\u6545\u671d\u4e86\u3002";
                    }
                    break;

                case 3:
                    switch (lineIdx) {
                        case 0:
                            return "\u2026\u2026\u2026\u2026";
                        case 1:
                            return "\u5974\u5bb6\u4e0d\u5584\u5e94\u916c\uff0c\u671b\u516c\u5b50\u89c1\u8c05\u3002";
                        case 2:
                            return "\u516c\u5b50\u8981\u996e\u9152\u5417\uff1f";
                        case 3:
                            return "\u516c\u5b50\u5e2e\u5974\u5bb6\u521a\u753b\u768410\u526f\u5170\u82b1\u56fe\u9898\u5b57\u597d\u5417\uff1f";
                        case 4:
                            return "\u59b9\u6709\u60c5\uff0c\u516c\u5b50\u4ea6\u6709\u610f\u4e4e\uff1f";
                        case 5:
                            // Actor 3 has an empty string at lineIdx 5 instead of a sixth line, as
                            // do actors 4 and 6. So these pairs return empty text rather than the
                            // fallback line.
                            return "";
                    }
                    break;

                case 4:
                    switch (lineIdx) {
                        case 0:
                            return "\u627e\u6211\u966a\u6253\u724c\uff1f\u6709\u6743\u8fd8\u662f\u6709\u94b1\uff1f";
                        case 1:
                            return "\u5974\u5bb6\u59d3\u5bc7\uff0c\u540d\u6e44\u3001\u5b57\u767d\u95e8\uff0c\u4eca\u5e74\u5341\u516d\u5c81\u3002";
                        case 2:
                            return "\u8c01\u80fd\u529e\u91d1\u9675\u6700\u9686\u91cd\u7684\u5a5a\u793c\uff0c\u5974\u5bb6\u5c31\u5ac1\u8c01\u3002";
                        case 3:
                            return "\u4ece\u52fe\u680f\u8df3\u5165\u8c6a\u95e8\uff0c\u90a3\u4e2a\u5973\u5b50\u4e0d\u60f3\u554a\uff1f";
                        case 4:
                            return "\u6c5f\u5c71\u4e0d\u4fdd\uff0c\u7f8e\u4eba\u8fdf\u66ae\u3002";
                        case 5:
                            return "";
                    }
                    break;

                case 5:
                    switch (lineIdx) {
                        case 0:
                            return "\u82b1\u98d8\u96f6\uff0c\u5e18\u524d\u66ae\u96e8\u98ce\u58f0\u58f0\uff1b\u98ce\u58f0\u58f0\uff0c\u4e0d\u77e5\u4fac\u6068\uff0c\u5f3a\u8981\u4fac\u542c\u3002";
                        case 1:
                            return "\u50cf\u516c\u5b50\u8fd9\u7b49\u8eab\u6750\uff0c\u82e5\u7a7f\u8d77\u957f\u888d\u9a6c\u8902\uff0c\u53ea\u6015\u4e5f\u86ee\u7cbe\u795e\uff01";
                        case 2:
                            return "\u6709\u4eba\u8bf4\u5974\u5bb6\u91cd\u60c5\u91cd\u4e49\uff0c\u54c1\u6027\u9ad8\u6d01\uff0c\u6709\u4eba\u65a5\u8d23\u5974\u5bb6\u8f7b\u6d6e\u52bf\u5229\uff0c\u6c34\u6027\u6768\u82b1\u3002";
                        case 3:
                            return "\u80fd\u5f97\u516c\u5b50\u4e00\u5b57\u54c1\u8bc4\uff0c\u7709\u5a18\u4fbf\u5df2\u8363\u4e8e\u534e\u886e\u4e86\uff01";
                        case 4:
                            return "\u516c\u5b50\u80c6\u6562\u6709\u8d1f\u8001\u5a18\uff0c\u770b\u8001\u5a18\u4e0d\u8001\u5927\u8033\u522e\u5b50\u6247\u4f60\uff01";
                        case 5:
                            return "\u8bc6\u5c3d\u98d8\u96f6\u82e6\uff0c\u800c\u4eca\u59cb\u5f97\u5bb6\uff1b\u706f\u854a\u77e5\u59be\u559c\uff0c\u8f6c\u770b\u4e24\u5934\u82b1\u3002";
                    }
                    break;

                case 6:
                    switch (lineIdx) {
                        case 0:
                            return "\u5974\u5bb6\u4e0d\u63a5\u7c97\u5ba2\u3002";
                        case 1:
                            return "\u516c\u5b50\u8981\u5974\u5bb6\u5531\u66f2\u5b50\uff0c\u8fd8\u662f\u8df3\u821e\uff1f";
                        case 2:
                            return "\u516c\u5b50\u9700\u8981\u8d44\u52a9\u5417\uff1f";
                        case 3:
                            return "\u4e00\u53f6\u5e7d\u5170\u4e00\u7bad\u82b1\uff0c\u5b64\u5355\u8c01\u60dc\u5728\u5929\u6daf\uff1f\u81ea\u4ece\u5199\u5165\u94f6\u7b3a\u91cc\uff0c\u4e0d\u6015\u98ce\u5bd2\u96e8\u53c8\u659c\u3002";
                        case 4:
                            return "\u4e09\u6708\u83ba\u82b1\uff0c\u64a9\u4e71\u65e0\u5fc3\u7eea\uff0c\u9ed8\u9ed8\u6b64\u60c5\u8c01\u5171\u8bed\uff1f";
                        case 5:
                            return "";
                    }
                    break;

                // Last actor case, with no break. An unmatched lineIdx ends both switches and
                // reaches the fallback after the if/else.
                case 7:
                    switch (lineIdx) {
                        case 0:
                            return "\u2018\u56db\u516c\u5b50\u2019\u5927\u540d\uff0c\u5974\u5bb6\u503e\u4f69\u5df2\u4e45\uff01";
                        case 1:
                            return "\u516c\u5b50\u77e5\u9053\u674e\u767d\u5417\uff1f";
                        case 2:
                            return "\u5974\u5bb6\u660e\u65e5\u966a\u5ba2\u4eba\u6e38\u89c8\u897f\u6e56\u53bb\u4e86\uff01";
                        case 3:
                            return "\u5974\u5bb6\u6570\u65e5\u660f\u6c89\u6c89\u5982\u5728\u68a6\u4e2d\u3002\u4eca\u5929\u4e00\u89c1\u5230\u516c\u5b50\uff0c\u4fbf\u89c9\u795e\u6021\u6c14\u65fa\u3002";
                        case 4:
                            return "\u865a\u540d\u4e5f\u7f62\uff0c\u5b9e\u540d\u4e5f\u7f62\uff0c\u5974\u5bb6\u6b64\u751f\u53ea\u76fc\u516c\u5b50\u5782\u601c\uff0c\u4fbf\u6b7b\u4e5f\u7518\u5fc3\u4e86\u3002";
                        case 5:
                            return "\u5974\u5bb6\u300a\u5f69\u8776\u56fe\u300b\u9001\u4e0e\u516c\u5b50\u3002";
                    }
            }
        } else {
            // Shared branch: a second draw, randomBelow(3), chooses among the variants for the
            // requested lineIdx. actorIdx plays no part here, so every character draws from the
            // same variant set.
            choice = MahjongGame.randomBelow(3);
            // Worked example: lineIdx 4 with choice 2 returns the variant under case 2 of case 4,
            // for any actorIdx. A lineIdx above 5 or below 0 matches no case and falls to the
            // fallback.
            switch (lineIdx) {
                case 0:
                    // Each lineIdx lists four variants, cases 0 to 3, and choice selects one
                    // directly. A choice that matches none of them leaves through the break.
                    switch (choice) {
                        case 0:
                            return "\u671d\u5ef7\u8150\u8d25\uff0c\u6211\u4eec\u8981\u600e\u4e48\u4fdd\u4f4f\u56fd\u5bb6\u554a\u2026\u2026";
                        case 1:
                            return "\u8a93\u6b7b\u4e0d\u5f53\u4ea1\u56fd\u5974\uff01";
                        case 2:
                            return "\u7559\u53d1\u4e0d\u7559\u5934\uff0c\u7236\u7cbe\u6bcd\u8840\uff0c\u5982\u4f55\u80fd\u526a\u554a\uff01";
                        case 3:
                            return "\u5974\u5bb6\u8fd9\u53a2\u6709\u793c\u4e86\u2026\u2026";
                    }
                    // This break leaves only the lineIdx switch; the method then continues past
                    // the if/else to the fallback return.
                    break;

                case 1:
                    switch (choice) {
                        case 0:
                            return "\u53c8\u662f\u4f60\u554a\uff0c\u6253\u724c\u5417\uff1f";
                        case 1:
                            return "\u5974\u5bb6\u53ea\u5356\u827a\uff0c\u4e0d\u5356\u8eab\u3002";
                        case 2:
                            return "\u516c\u5b50\u5929\u5929\u6765\u901b\u5a9a\u9999\u697c\uff0c\u94f6\u5b50\u771f\u591a\uff01";
                        case 3:
                            return "\u8fd9\u51e0\u5929\u5ba2\u4eba\u7a00\u5c11\uff0c\u597d\u65e0\u804a\u54e6\u3002";
                    }
                    break;

                case 2:
                    switch (choice) {
                        case 0:
                            return "\u8ba9\u5974\u5bb6\u4e3a\u7237\u505a\u70b9\u4ec0\u4e48\u5417\uff1f";
                        case 1:
                            return "\u516c\u5b50\uff0c\u4f60\u770b\u5974\u5bb6\u8fd9\u8eab\u8863\u670d\u5982\u4f55\uff1f";
                        case 2:
                            return "\u516c\u5b50\uff0c\u4f60\u8001\u770b\u7740\u4eba\u5bb6\u505a\u4ec0\u4e48\u554a\uff01";
                        case 3:
                            return "\u6b64\u65f6\u6b64\u523b\u53ea\u6709\u7237\u61c2\u5974\u5bb6\u7684\u5fc3\u3002";
                    }
                    break;

                case 3:
                    switch (choice) {
                        case 0:
                            return "\u516c\u5b50\u5bf9\u5974\u5bb6\u7684\u597d\uff0c\u5974\u5bb6\u4f1a\u94ed\u8bb0\u5728\u5fc3\uff0c\u6c38\u751f\u96be\u5fd8\u7684\u2026\u2026";
                        case 1:
                            return "\u559d\u676f\u8336\u5427\uff0c\u5974\u5bb6\u81ea\u5df1\u559d\u6c34\u7684\u676f\u5b50\uff0c\u516c\u5b50\u4e0d\u5acc\u810f\u5427\uff01";
                        case 2:
                            return "\u5f88\u591a\u4e8b\u60c5\u60f3\u544a\u8bc9\u4f60\uff0c\u771f\u89c1\u5230\u4f60\u4e86\uff0c\u5374\u4e0d\u77e5\u4ece\u4f55\u8bf4\u8d77\u3002";
                        case 3:
                            return "\u516c\u5b50\u4f60\u592a\u8ba9\u5974\u5bb6\u4f24\u5fc3\u4e86\uff0c\u8fd9\u4e48\u4e45\u4e0d\u89c1\u516c\u5b50\u6765\u2026\u2026";
                    }
                    break;

                case 4:
                    switch (choice) {
                        case 0:
                            return "\u867d\u8bf4\u4f60\u6211\u60c5\u6295\u610f\u5408\uff0c\u4f46\u662f\u56fd\u96be\u5f53\u5934\uff0c\u4f55\u8c08\u6210\u5bb6\u554a\uff01";
                        case 1:
                            return "\u5974\u5bb6\u5bf9\u516c\u5b50\u591c\u601d\u68a6\u60f3\uff0c\u5929\u5929\u76fc\u7740\u516c\u5b50\u6765\uff0c\u516c\u5b50\u662f\u4e0d\u5f85\u89c1\u5974\u5a62\u4e86\u561b\u3002";
                        case 2:
                            return "\u516c\u5b50\u662f\u5acc\u5f03\u5974\u5bb6\u7684\u51fa\u8eab\uff0c\u5974\u5bb6\u4e0d\u8981\u540d\u4efd\uff0c\u53ea\u6c42\u80fd\u5f85\u5728\u516c\u5b50\u8eab\u8fb9\u2026\u2026";
                        case 3:
                            return "\u516c\u5b50\u6574\u5929\u548c\u8c01\u5728\u4e00\u8d77\uff1f\u6709\u6f02\u4eae\u59d1\u5a18\u6ca1\u6709\uff1f";
                    }
                    break;

                // lineIdx 5 is the highest shared index and, like actor case 7, ends without a
                // break.
                case 5:
                    switch (choice) {
                        case 0:
                            return "\u4ec0\u4e48\u662f\u5bf9\uff0c\u4ec0\u4e48\u662f\u9519\uff0c\u80fd\u591f\u4f9d\u504e\u5728\u516c\u5b50\u7684\u81c2\u6e7e\uff0c\u4e00\u5207\u90fd\u53d8\u5f97\u4e0d\u91cd\u8981\u3002";
                        case 1:
                            return "\u770b\u6765\u516c\u5b50\u6709\u70b9\u4e4f\u4e86\uff0c\u5974\u5bb6\u6211\u7ed9\u516c\u5b50\u6d17\u6fa1\u89e3\u89e3\u4e4f\u4e86\u2026\u2026";
                        case 2:
                            return "\u5974\u5bb6\u751f\u662f\u516c\u5b50\u7684\u4eba\uff0c\u6b7b\u662f\u516c\u5b50\u7684\u9b42\uff0c\u613f\u610f\u4e3a\u516c\u5b50\u503e\u5c3d\u6240\u6709\u2026\u2026";
                        case 3:
                            return "\u516c\u5b50\uff0c\u6700\u8fd1\u8001\u5455\u5fc3\uff0c\u4e0d\u77e5\u9053\u4e3a\u4ec0\u4e48\uff01";
                    }
            }
        }
        // Fallback for both branches. In the per-actor set it is reached when actorIdx or lineIdx
        // is out of range. In the shared set it is reached when lineIdx or choice has no matching
        // case. For example, getSpeechLine(8, 0) ends here only when the first draw is 0.
        // Otherwise it returns a shared line for lineIdx 0.
        return "\u5b9e\u5728\u65e0\u8bdd\u53ef\u8bf4\u3002";
    }
}
