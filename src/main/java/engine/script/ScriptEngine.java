/*
 * Runs a compiled script format for the game. loadScript reads a resource whose header holds a
 * byte array of variables and a block count, and loadBlock decodes one block into arrays of
 * shorts, keeping text arguments in a shared string table. After startScript, the caller calls
 * runScript again and again. Each pass runs executeStep, which copies the entry's argument values
 * into operands and performs its command, then executeOp, which moves pc and handles calls,
 * returns and conditions. A command that pauses sets running false and waiting true; later passes
 * skip executeStep, and executeOp polls keys or counts passes until resetState moves past the
 * entry.
 */
package engine.script;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Every member is static, so there is a single interpreter state that the methods below share.
 */
public class ScriptEngine {

    /**
     * Negative opcodes are control steps: conditions, calls, returns and end are handled in
     * executeOp, and block loading and release in executeStep. Non-negative opcodes are game
     * commands. releaseBlock relies on this sign split to pick the entries that use the plain pair
     * layout.
     */
    static final byte OP_CONDITION = -1;
    static final byte OP_CALL = -2;
    static final byte OP_RETURN = -3;
    static final byte OP_END = -4;
    static final byte OP_LOAD_BLOCK = -5;
    static final byte OP_RELEASE_BLOCK = -6;

    /**
     * Comparison codes sit in the middle slot of each condition. They share numbers with the ARG
     * types, but they are read from a different slot.
     */
    static final byte COND_EQUAL = 10;
    static final byte COND_NOT_EQUAL = 11;
    static final byte COND_LESS = 12;
    static final byte COND_GREATER = 13;
    static final byte COND_LESS_EQUAL = 14;
    static final byte COND_GREATER_EQUAL = 15;

    /**
     * Argument type tags form the first short of each type/value pair. Only ARG_MEMORY changes how
     * a value is used: compareOperands reads memory at that address instead of using the number.
     */
    static final byte ARG_BYTE_SLOT = 16;
    static final byte ARG_SHORT_SLOT = 17;

    static final byte ARG_MEMORY = 10;
    static final byte ARG_SHORT = 11;
    static final byte ARG_LONG = 12;
    static final byte ARG_STRING = 13;
    static final byte ARG_STRING_INDEX = 14;
    static final byte ARG_BYTE = 15;

    /**
     * Script variables, one signed byte each, addressed by argument values. readHeader allocates
     * them from the resource header. Opcodes 7, 8 and 26 write them, and so do the key handlers in
     * executeOp.
     */
    public static byte[] memory;
    /**
     * Text argument table. Operand values of types 13 and 14 are indices into it. Slots that
     * releaseBlock sets to "" are reused by readOperand.
     */
    public static Vector strings = new Vector();
    /**
     * Decoded blocks, indexed as [block][entry][short]. A null block is loaded on demand. The
     * script indices used by startScript and OP_CALL are block indices.
     */
    public static short[][][] scripts;
    /**
     * Value halves of the current entry's arguments, filled by executeStep. There are eight slots,
     * and slots beyond the current entry's argument count keep values from earlier entries.
     */
    public static short[] operands;
    /**
     * Return frames of [scriptIndex, pc of the OP_CALL entry], eight deep; callDepth counts the
     * frames in use.
     */
    static short[][] callStack;
    static byte callDepth;
    static short scriptIndex;
    static short pc;
    /**
     * running keeps runScript looping. waiting makes executeStep skip, so a paused entry's command
     * is not performed again. halted is set when a script ends or is suspended.
     */
    static boolean running;
    static boolean waiting;
    public static boolean halted;
    static String resourcePath;

    /**
     * The other methods need the memory and scripts arrays that this allocates through loadBlock
     * with cached false, which also decodes block 0. operands is created after that call, so it
     * exists before the first runScript.
     */
    static void loadScript(String path) {
        try {
            resourcePath = path;
            callStack = new short[8][2];
            callDepth = 0;
            scriptIndex = 0;
            pc = 0;
            loadBlock(scriptIndex, false);
            operands = new short[8];
            running = true;
            waiting = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The header is a short byte count, that many variable bytes, then a short block count.
     * skipHeader jumps over all three (length + 2 bytes) so the stream lands on the offset table.
     * Otherwise memory and scripts are replaced, which drops every loaded block and all variable
     * values.
     */
    private static void readHeader(DataInputStream stream, boolean skipHeader) {
        try {
            short length = stream.readShort();
            if (skipHeader) {
                stream.skipBytes(length + 2);
            } else {
                memory = new byte[length];

                for (int i = 0; i < length; ++i) {
                    memory[i] = stream.readByte();
                }

                scripts = new short[stream.readShort()][][];
            }
        } catch (Exception e) {
        }

    }

    /**
     * With cached true it does nothing when the block is already loaded, and otherwise skips the
     * header. With cached false it reads the header again, so it also resets memory and discards
     * other blocks. Each load opens the resource again and reads forward from its start.
     */
    static void loadBlock(int block, boolean cached) {
        try {
            if (!cached || scripts[block] == null) {
                DataInputStream stream = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
                readHeader(stream, cached);
                // read the block's entry in the offset table, then skip to its data
                stream.skipBytes(block * 2);
                // The offset is counted from just after the table entry it was read from. For
                // example, block 2 skips 4 bytes, reads 30, then skips 30 bytes to reach the
                // block's entry count.
                stream.skipBytes(stream.readShort());
                short count = stream.readShort();
                scripts[block] = new short[count][];

                for (int i = 0; i < count; ++i) {
                    int pos = 0;
                    short opcode = stream.readShort();
                    short argCount = stream.readByte();
                    if (opcode == OP_CONDITION) {
                        // A condition holds five shorts per test (left type, left value,
                        // comparison, right type, right value) plus the fail offset. With 2 tests
                        // the entry is 2 + 10 + 1 = 13 shorts, and the offset sits at index 12.
                        scripts[block][i] = new short[2 + argCount * 5 + 1];
                    } else {
                        // Other entries hold one type/value pair per argument after the opcode and
                        // count, so values sit at indices 3, 5, 7 and so on; executeStep relies on
                        // this.
                        scripts[block][i] = new short[2 + argCount * 2];
                    }

                    scripts[block][i][pos++] = opcode;
                    scripts[block][i][pos++] = argCount;

                    for (int j = 0; j < argCount; ++j) {
                        if (opcode == OP_CONDITION) {
                            readOperand(stream, scripts[block][i], pos);
                            pos += 2;
                            // The comparison code is stored as read. A code outside 10 to 15 makes
                            // compareOperands return false, so that condition takes its jump.
                            scripts[block][i][pos++] = stream.readByte();
                            readOperand(stream, scripts[block][i], pos);
                            pos += 2;
                        } else {
                            readOperand(stream, scripts[block][i], pos);
                            pos += 2;
                        }
                    }

                    // conditions end with the jump offset used when they fail
                    if (opcode == OP_CONDITION) {
                        scripts[block][i][pos++] = stream.readShort();
                    }
                }

                stream.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Frees a block so that a later loadBlock with cached true decodes it again, and frees its
     * string table slots. Only entries with a non-negative opcode are scanned, using the pair
     * layout, so strings held by conditions and other negative-opcode entries keep their slots.
     */
    private static void releaseBlock(int block) {
        try {
            if (scripts[block] == null) {
                return;
            }

            for (int i = 0; i < scripts[block].length; ++i) {
                if (scripts[block][i][0] >= 0) {
                    short argCount = scripts[block][i][1];

                    for (int j = 0; j < argCount; ++j) {
                        short type = scripts[block][i][2 + j * 2];
                        if (type == ARG_STRING || type == ARG_STRING_INDEX) {
                            short stringIndex = scripts[block][i][3 + j * 2];
                            // The slot is overwritten rather than removed, so indices held by
                            // other loaded blocks still point at their own text.
                            strings.setElementAt("", stringIndex);
                        }
                    }
                }
            }

            scripts[block] = null;
        } catch (Exception e) {
        }

    }

    /**
     * Writes a type/value pair at operandIndex and operandIndex + 1. The index is a local copy, so
     * callers advance their own position by 2. Types 10, 11, 12 and 17 carry a short, 13 and 14
     * carry text stored as a string table index, and 15 and 16 carry a byte. Any other type reads
     * nothing more and stores value 0.
     */
    private static void readOperand(DataInputStream dataInputStream, short[] operandBuffer, int operandIndex) {
        try {
            byte type = dataInputStream.readByte();
            short value = 0;
            switch (type) {
                case ARG_MEMORY:
                case ARG_SHORT:
                case ARG_LONG:
                case ARG_SHORT_SLOT:
                    value = dataInputStream.readShort();
                    break;
                case ARG_STRING:
                case ARG_STRING_INDEX:
                    short length = dataInputStream.readShort();
                    String text = "";

                    for (int i = 0; i < length; ++i) {
                        // The text arrives as length UTF-16 chars read one by one with readChar.
                        text = text + dataInputStream.readChar();
                    }

                    // reuse a freed slot of the string table if there is one
                    for (int i = 0; i < strings.size(); ++i) {
                        String entry = (String) strings.elementAt(i);
                        if (entry != null && entry.equals("")) {
                            strings.setElementAt(text, i);
                            value = (short) i;
                            // This early return writes the pair itself because it skips the shared
                            // write at the end of the method.
                            operandBuffer[operandIndex++] = type;
                            operandBuffer[operandIndex++] = value;
                            return;
                        }
                    }

                    // With no free slot the text is appended, and its index is the new last
                    // position, cast to short.
                    strings.addElement(text);
                    value = (short) (strings.size() - 1);
                    break;
                case ARG_BYTE:
                case ARG_BYTE_SLOT:
                    value = dataInputStream.readByte();
                    break;
                default:
                    break;
            }
            operandBuffer[operandIndex++] = type;
            operandBuffer[operandIndex++] = value;
        } catch (Exception e) {
        }

    }

    /**
     * Tests the conditions of an OP_CONDITION entry in order; the entry passes only if all hold.
     * The first failure adds the stored offset to pc and stops. executeOp then adds 1, so from pc
     * 4 with offset 3 a failure continues at 8 and a pass at 5.
     */
    private static void evaluateConditions() {
        short count = scripts[scriptIndex][pc][1];

        for (int i = 0; i < count; ++i) {
            if (!compareOperands(scripts[scriptIndex][pc][2 + i * 5], scripts[scriptIndex][pc][2 + i * 5 + 1], scripts[scriptIndex][pc][2 + i * 5 + 2], scripts[scriptIndex][pc][2 + i * 5 + 3], scripts[scriptIndex][pc][2 + i * 5 + 4])) {
                // a failed condition jumps by the offset stored at the end of the entry
                int last = scripts[scriptIndex][pc].length - 1;
                short offset = scripts[scriptIndex][pc][last];
                pc += offset;
                return;
            }
        }

    }

    /**
     * A side of type ARG_MEMORY is replaced by the signed byte at that address. Any other type
     * compares its stored number directly, so a string argument compares by its table index.
     * Example: left (10, 40) with memory[40] = 2, code 13 and right (11, 1) gives 2 > 1, which is
     * true.
     */
    private static boolean compareOperands(int leftType, int left, int comparison, int rightType, int right) {
        if (leftType == ARG_MEMORY) {
            left = memory[left];
        }

        if (rightType == ARG_MEMORY) {
            right = memory[right];
        }

        switch (comparison) {
            case COND_EQUAL:
                if (left == right) {
                    return true;
                }

                return false;
            case COND_NOT_EQUAL:
                if (left != right) {
                    return true;
                }

                return false;
            case COND_LESS:
                if (left < right) {
                    return true;
                }

                return false;
            case COND_GREATER:
                if (left > right) {
                    return true;
                }

                return false;
            case COND_LESS_EQUAL:
                if (left <= right) {
                    return true;
                }

                return false;
            case COND_GREATER_EQUAL:
                if (left >= right) {
                    return true;
                }

                return false;
            // An unknown comparison code counts as a failed condition.
            default:
                return false;
        }
    }

    /**
     * Jumps to the first entry of a script without touching the call stack, and clears halted and
     * waiting so the next runScript executes it. The block is loaded later, by executeStep or by
     * the caller in executeOp.
     */
    static void startScript(int targetScriptIndex) {
        halted = false;
        running = true;
        waiting = false;
        scriptIndex = (short) targetScriptIndex;
        pc = 0;
    }

    /**
     * Runs entries until running turns false. The bound allows pc to equal the length so that
     * executeOp can see the end of a script and return to the caller or halt. Any exception ends
     * the pass silently.
     */
    static void runScript() {
        try {
            do {
                executeStep();
                executeOp();
            } while (running && pc <= scripts[scriptIndex].length);

        } catch (Exception e) {
        }
    }

    static void halt() {
        halted = true;
        running = false;
        waiting = false;
    }

    /**
     * Used by waiting commands. running false ends the current runScript pass, and waiting true
     * makes later passes skip executeStep, so only executeOp's handler for the entry runs until it
     * calls resetState.
     */
    static void pause() {
        running = false;
        waiting = true;
    }

    /**
     * Finishes a waiting entry. It resumes the loop, moves pc past the entry, and resets the scene
     * fields the handlers use, so the next waiting command starts from page 0, load stage 0 and
     * selection 0.
     */
    static void resetState() {
        running = true;
        waiting = false;
        ++pc;
        SpaceGameCanvas.subState = 0;
        SpaceGameCanvas.activeObject = null;
        SceneManager.currentPage = 0;
        SceneManager.loadStage = 0;
        SceneManager.selected = 0;
        SceneManager.clearKeys();
        System.gc();
    }

    /**
     * Like pause, but it also sets halted. resume clears all three flags, so the loop restarts at
     * the current pc and executeStep performs that entry again.
     */
    static void suspend() {
        halted = true;
        running = false;
        waiting = true;
    }

    static void resume() {
        halted = false;
        running = true;
        waiting = false;
    }

    /**
     * Performs the command of the entry at pc once. It first makes sure the current block is
     * loaded. It returns without acting while waiting, or when pc lies outside the block; pc equal
     * to the length is left to executeOp.
     */
    private static void executeStep() {
        try {
            if (waiting) {
                return;
            }

            loadBlock(scriptIndex, true);
            if (pc < 0 || pc >= scripts[scriptIndex].length) {
                return;
            }

            short opcode = scripts[scriptIndex][pc][0];
            // Conditions use the five-short layout, so their values are not copied into operands.
            if (opcode != OP_CONDITION) {
                short argCount = scripts[scriptIndex][pc][1];
                // Starting at index 3 takes the value half of each pair and drops the type, so a
                // memory argument passes its address, not the variable's value; only conditions
                // read memory. Example: entry 7, 2, 11, 40, 15, 1 gives operands 40 and 1, and
                // opcode 7 sets memory[40] to 1.
                int pos = 3;

                for (int i = 0; i < argCount; ++i) {
                    operands[i] = scripts[scriptIndex][pc][pos];
                    pos += 2;
                }
            }

            switch (opcode) {
                case OP_RELEASE_BLOCK:
                    releaseBlock(operands[0]);
                    break;
                case OP_LOAD_BLOCK:
                    loadBlock(operands[0], true);
                    break;
                case 1:
                    SceneManager.addSprite(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5], operands[6]);
                    break;
                // Opcodes that call pause wait for input or for a count of passes; their case in
                // executeOp later calls resetState to move on.
                case 2:
                    pause();
                    SceneManager.setStatusText(operands[0], getString(operands[1]));
                    break;
                case 3:
                    pause();
                    SceneManager.showMessage(getString(operands[0]));
                    break;
                case 4:
                    pause();
                    SceneManager.setNotice(operands[0], getString(operands[1]));
                    break;
                case 5:
                    pause();
                    SceneManager.collectSelectableRows();
                    break;
                case 6:
                    SceneManager.tableData[operands[0]][0] = 1;
                    SceneManager.extraSprite.setState(operands[0]);
                    break;
                case 7:
                    memory[operands[0]] = (byte) operands[1];
                    break;
                case 8:
                    // Appends the address to shipSlots and clears that variable. filledSlots is
                    // the count, and opcode 9 sets it back to 0. Handlers in executeOp treat
                    // shipSlots[0] as the variable they write.
                    SceneManager.shipSlots[SceneManager.filledSlots] = operands[0];
                    memory[operands[0]] = 0;
                    ++SceneManager.filledSlots;
                    break;
                case 9:
                    SceneManager.filledSlots = 0;
                    break;
                case 10:
                    SceneManager.lastSlot = operands[0];
                    break;
                case 11:
                    pause();
                    SceneManager.enterMiniScene(operands[0]);
                    break;
                case 12:
                    pause();
                    SceneManager.enterResultScene(operands);
                    break;
                case 13:
                    SceneManager.enterSceneWithShips(operands);
                    break;
                case 14:
                    SceneManager.cursorSlot = operands[0];
                    break;
                case 17:
                    pause();
                    SceneManager.enterExplodeScene();
                    break;
                case 18:
                    // Any nonzero second argument selects true.
                    if (operands[1] == 0) {
                        SceneManager.loadLevel(operands[0], false);
                    } else {
                        SceneManager.loadLevel(operands[0], true);
                    }
                    break;
                case 19:
                    pause();
                    SceneManager.enterShipSelect(operands[0], operands[1], operands[2]);
                    break;
                case 20:
                    pause();
                    SpaceGameCanvas.screenState = 6;
                    break;
                case 21:
                    pause();
                    SpaceGameCanvas.subState = 5;
                    break;
                case 22:
                    SpaceGameCanvas.backgroundMode = (byte) operands[0];
                    // Mode 3 also restarts the animation at 55, 74, frame 0.
                    if (SpaceGameCanvas.backgroundMode == 3) {
                        SpaceGameCanvas.animX = 55;
                        SpaceGameCanvas.animY = 74;
                        SpaceGameCanvas.animFrame = 0;
                    }
                    break;
                case 23:
                    SceneManager.tableData[operands[0]][0] = 2;
                    break;
                case 24:
                    SceneManager.saveGame();
                    break;
                case 26:
                    memory[operands[0]] = (byte) SceneManager.randomRange(0, 1);
                    break;
                case 30:
                    SceneManager.removeSpritesById(operands[0]);
                    break;
                case 31:
                    // 0 removes the main sprite from sprites, and any other value adds it.
                    if (operands[0] == 0) {
                        SceneManager.sprites.removeElement(SceneManager.mainSprite);
                    } else {
                        SceneManager.sprites.addElement(SceneManager.mainSprite);
                    }
                    break;
                case 32:
                    SceneManager.tableData[operands[0]][1] = operands[1];
                    break;
                case 33:
                    pause();
                    SceneManager.setSpriteState(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
                    break;
                case 34:
                    SceneManager.removeSpriteAt(operands[0], operands[1], operands[2], operands[3], operands[4], operands[5]);
                    break;
                case 35:
                    pause();
                    SceneManager.setPlacement(operands[0], operands[1]);
                    break;
                case 36:
                    SceneManager.timer = SceneManager.INITIAL_TIMER;
                    break;
                case 37:
                    SpaceGameCanvas.playMusic(operands[0], operands[1]);
                    break;
                case 38:
                    pause();
                    SceneManager.loadStage = 0;
                    SpaceGameCanvas.subState = 10;
                    break;
                case 39:
                    pause();
                    SceneManager.loadStage = 0;
                    SpaceGameCanvas.subState = 11;
                    SceneManager.roomNameIndex = operands[0];
                    break;
                case 40:
                    pause();
                    // shipSlots[0] is zeroed here; executeOp case 40 waits until it exceeds 50.
                    SceneManager.shipSlots[0] = 0;
                    SpaceGameCanvas.screenState = 20;
                    SpaceGameCanvas.subState = 9;
                    break;
                case 41:
                    SceneManager.resetToMenu();
                    break;
                case 100:
                    SceneManager.dumpDebugInfo(getString(operands[0]));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Moves pc after executeStep. Control opcodes change the script and pc, and waiting commands
     * poll keys or count passes, then call resetState when done. Any other opcode just advances pc
     * by one.
     */
    private static void executeOp() {
        try {
            // Reached when a script runs past its end without OP_END or OP_RETURN. With no frame
            // on the stack the interpreter halts. Otherwise it pops the frame, and if the restored
            // entry is the OP_CALL, it continues after it.
            if (pc == scripts[scriptIndex].length) {
                if (callDepth <= 0) {
                    halt();
                    return;
                }

                --callDepth;
                scriptIndex = callStack[callDepth][0];
                pc = callStack[callDepth][1];
                if (scripts[scriptIndex][pc][0] == OP_CALL) {
                    ++pc;
                    return;
                }
            }

            // If a popped entry is not an OP_CALL, it is dispatched again here.
            switch (scripts[scriptIndex][pc][0]) {
                case OP_END:
                    // Empties the whole call stack and parks pc at the end, so any later pass
                    // reaches the end-of-script case and halts again.
                    callDepth = 0;
                    pc = (short) scripts[scriptIndex].length;
                    halt();
                    return;
                case OP_RETURN:
                    // Pops the frame and resumes after the call site. At depth 0 it halts instead.
                    if (callDepth > 0) {
                        --callDepth;
                        scriptIndex = callStack[callDepth][0];
                        pc = callStack[callDepth][1];
                        ++pc;
                        return;
                    }

                    halt();
                    break;
                case OP_CALL:
                    // Saves the call site; a return restores it and adds 1. The callee's block is
                    // loaded before its first step.
                    callStack[callDepth][0] = scriptIndex;
                    callStack[callDepth][1] = pc;
                    ++callDepth;
                    scriptIndex = operands[0];
                    pc = 0;
                    loadBlock(scriptIndex, true);
                    return;
                // Unlike OP_CALL, this pushes no frame, so the current script is replaced and a
                // later return resumes the frame pushed before it.
                case 25:
                    // Jumps here, as OP_CALL does, so the target script starts at its first entry.
                    startScript(operands[0]);
                    loadBlock(scriptIndex, true);
                    return;
                case OP_CONDITION:
                    evaluateConditions();
                    ++pc;
                    return;
                case 2:
                    // Adjusts the variable at shipSlots[0]: key 4 lowers it to no less than 0, and
                    // key 6 raises it to at most 2 in mode 1 or 1 in mode 2. Key 5 finishes the
                    // entry. Other modes do nothing here.
                    switch (operands[0]) {
                        case 1:
                        case 2:
                            short slot = SceneManager.shipSlots[0];
                            if (SceneManager.getKeyState((byte) 4) == 1) {
                                if (memory[slot] > 0) {
                                    --memory[slot];
                                }
                            } else if (SceneManager.getKeyState((byte) 6) == 1) {
                                if (operands[0] == 1) {
                                    if (memory[slot] < 2) {
                                        ++memory[slot];
                                    }
                                } else if (operands[0] == 2 && memory[slot] < 1) {
                                    ++memory[slot];
                                }
                            } else if (SceneManager.getKeyState((byte) 5) == 1) {
                                resetState();
                            }
                    }
                    return;
                case 3:
                    // Pages through a message with key 8 or 5. Once currentPage passes pageCount,
                    // it finishes and puts the main sprite in state 2 at its saved position, or at
                    // 88, 104 when either saved coordinate is -1.
                    if (SceneManager.getKeyState((byte) 8) == 1 || SceneManager.getKeyState((byte) 5) == 1) {
                        ++SceneManager.currentPage;
                        if (SceneManager.currentPage > SceneManager.pageCount) {
                            resetState();
                            SceneManager.mainSprite.setState(2);
                            if (SceneManager.savedX != -1 && SceneManager.savedY != -1) {
                                SceneManager.mainSprite.posX = SceneManager.savedX;
                                SceneManager.mainSprite.posY = SceneManager.savedY;
                            } else {
                                SceneManager.mainSprite.setPosition(88, 104);
                            }
                        }
                    }
                    return;
                case 4:
                    // Mode 1 pages with key 12 or 5 and otherwise raises loadStage by one per
                    // pass, up to 3. Modes 2 and 3 page with key 8 or 5. Mode 4 continues at once
                    // without resetting the scene fields.
                    switch (operands[0]) {
                        case 1:
                            if (SceneManager.getKeyState((byte) 12) == 1 || SceneManager.getKeyState((byte) 5) == 1) {
                                ++SceneManager.currentPage;
                                if (SceneManager.currentPage > SceneManager.pageCount) {
                                    resetState();
                                }
                            } else if (SceneManager.loadStage < 3) {
                                ++SceneManager.loadStage;
                            }
                            break;
                        case 2:
                        case 3:
                            if (SceneManager.getKeyState((byte) 8) == 1 || SceneManager.getKeyState((byte) 5) == 1) {
                                ++SceneManager.currentPage;
                                if (SceneManager.currentPage > SceneManager.pageCount) {
                                    resetState();
                                }
                            }
                            break;
                        case 4:
                            running = true;
                            waiting = false;
                            ++pc;
                    }
                    return;
                case 5:
                    // Chooses an inventory item for the variable at shipSlots[0]. Key 13 stores
                    // -1. Key 12 or 5 stores the selected item, or -1 when the inventory is empty.
                    // Keys 4 and 6 move the selection, and keys 2 and 8 change page within 0 to
                    // pageCount.
                    if (SceneManager.getKeyState((byte) 13) == 1) {
                        resetState();
                        short slot = SceneManager.shipSlots[0];
                        memory[slot] = -1;
                    } else if (SceneManager.getKeyState((byte) 12) == 1 || SceneManager.getKeyState((byte) 5) == 1) {
                        resetState();
                        if (SpaceGameCanvas.inventoryCount <= 0) {
                            short slot = SceneManager.shipSlots[0];
                            memory[slot] = -1;
                        } else {
                            short slot = SceneManager.shipSlots[0];
                            memory[slot] = SpaceGameCanvas.inventory[SpaceGameCanvas.selectedSlot];
                        }
                    } else if (SceneManager.getKeyState((byte) 4) == 1) {
                        // Adding inventoryCount before the modulo keeps the result non-negative:
                        // with 3 items, slot 0 moves to (0 - 1 + 3) % 3 = 2.
                        SpaceGameCanvas.selectedSlot = (byte) ((SpaceGameCanvas.selectedSlot - 1 + SpaceGameCanvas.inventoryCount) % SpaceGameCanvas.inventoryCount);
                    } else if (SceneManager.getKeyState((byte) 6) == 1) {
                        SpaceGameCanvas.selectedSlot = (byte) ((SpaceGameCanvas.selectedSlot + 1 + SpaceGameCanvas.inventoryCount) % SpaceGameCanvas.inventoryCount);
                    } else if (SceneManager.getKeyState((byte) 2) == 1) {
                        if (SceneManager.currentPage > 0) {
                            --SceneManager.currentPage;
                        }
                    } else if (SceneManager.getKeyState((byte) 8) == 1 && SceneManager.currentPage < SceneManager.pageCount) {
                        ++SceneManager.currentPage;
                    }

                    return;
                case 11: {
                    // sliding puzzle on a 6-wide, 4-high grid
                    int row = SpaceGameCanvas.subState * 2;
                    // loadStage 0 means the puzzle is in play. Once isPatternMatch succeeds,
                    // loadStage counts passes, and the entry finishes when it passes 5, resetting
                    // movesLeft and freeing images 12 and 13.
                    if (SceneManager.loadStage == 0 && SceneManager.isPatternMatch()) {
                        ++SceneManager.loadStage;
                    } else if (SceneManager.loadStage != 0) {
                        ++SceneManager.loadStage;
                        if (SceneManager.loadStage > 5) {
                            resetState();
                            SceneManager.movesLeft = 0;
                            SceneManager.clearImage((byte) 12);
                            SceneManager.clearImage((byte) 13);
                        }
                    } else if (SceneManager.movesLeft <= 0) {
                        SceneManager.movesLeft = -1;
                        if (SceneManager.getKeyState((byte) 5) == 1) {
                            SceneManager.loadMiniTiles(SpaceGameCanvas.subState + 1);
                            SceneManager.loadStage = 0;
                        }
                    } else if (SceneManager.getKeyState((byte) 4) >= 1) {
                        SceneManager.clearKeys();
                        // The cursor column stays between 1 and 4, since left needs a column above
                        // 1 and right a column below 4. Example: cursor 7 (row 1, column 1) cannot
                        // move left because 7 % 6 = 1.
                        if (SceneManager.puzzleCursor % 6 > 1) {
                            --SceneManager.puzzleCursor;
                            // Moving onto an empty cell slides the tile from the cell just passed
                            // into it and uses one move from movesLeft.
                            if (SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] == 0) {
                                --SceneManager.movesLeft;
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] = SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor + 1];
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor + 1] = 0;
                            }
                        }
                    } else if (SceneManager.getKeyState((byte) 6) >= 1) {
                        SceneManager.clearKeys();
                        if (SceneManager.puzzleCursor % 6 < 4) {
                            ++SceneManager.puzzleCursor;
                            if (SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] == 0) {
                                --SceneManager.movesLeft;
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] = SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor - 1];
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor - 1] = 0;
                            }
                        }
                    } else if (SceneManager.getKeyState((byte) 2) >= 1) {
                        SceneManager.clearKeys();
                        // Rows are cursor / 6, so up and down keep the cursor in rows 0 to 3.
                        if (SceneManager.puzzleCursor / 6 != 0) {
                            SceneManager.puzzleCursor -= 6;
                            if (SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] == 0) {
                                --SceneManager.movesLeft;
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] = SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor + 6];
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor + 6] = 0;
                            }
                        }
                    } else if (SceneManager.getKeyState((byte) 8) >= 1) {
                        SceneManager.clearKeys();
                        if (SceneManager.puzzleCursor / 6 != 3) {
                            SceneManager.puzzleCursor += 6;
                            if (SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] == 0) {
                                --SceneManager.movesLeft;
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor] = SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor - 6];
                                SpaceGameCanvas.levelData[row][SceneManager.puzzleCursor - 6] = 0;
                            }
                        }
                    }

                    SceneManager.updateSprites();
                    return;
                }
                case 12:
                    // Key 13, while nothing is selected, writes shipTypes[i] into the variable
                    // named by shipSlots[i] for every i. It then finishes, freeing images 14 and 3
                    // and removing all sprites.
                    if (SceneManager.getKeyState((byte) 13) == 1 && SceneManager.selected == 0) {
                        for (int i = 0; i < SceneManager.shipTypes.length; ++i) {
                            short slot = SceneManager.shipSlots[i];
                            memory[slot] = SceneManager.shipTypes[i];
                        }

                        resetState();
                        SceneManager.clearImage((byte) 14);
                        SceneManager.clearImage((byte) 3);
                        SceneManager.sprites.removeAllElements();
                    } else if (SceneManager.getKeyState((byte) 5) >= 1) {
                        SceneManager.clearKeys();
                        // Key 5 sets selected to 1 in sub-state 2, or in sub-state 1 when the part
                        // is in the second row (3 to 5). While selected is 1, the arrow keys and
                        // key 13 are ignored.
                        if (SceneManager.selected == 0 && (SpaceGameCanvas.subState == 1 && SceneManager.selectedPart >= 3 || SpaceGameCanvas.subState == 2)) {
                            SceneManager.selected = 1;
                        }
                    } else if (SceneManager.getKeyState((byte) 4) >= 1 && SceneManager.selected == 0) {
                        SceneManager.clearKeys();
                        // selectedPart is a cell of a 3-wide, 2-row grid numbered 0 to 5. Left
                        // stops at 0 and 3, right stops at 2 and 5, and up and down move by 3.
                        if (SceneManager.selectedPart != 0 && SceneManager.selectedPart != 3) {
                            --SceneManager.selectedPart;
                        }
                    } else if (SceneManager.getKeyState((byte) 6) >= 1 && SceneManager.selected == 0) {
                        SceneManager.clearKeys();
                        if (SceneManager.selectedPart != 2 && SceneManager.selectedPart != 5) {
                            ++SceneManager.selectedPart;
                        }
                    } else if (SceneManager.getKeyState((byte) 2) >= 1 && SceneManager.selected == 0) {
                        SceneManager.clearKeys();
                        if (SceneManager.selectedPart > 2) {
                            SceneManager.selectedPart -= 3;
                        }
                    } else if (SceneManager.getKeyState((byte) 8) >= 1 && SceneManager.selected == 0) {
                        SceneManager.clearKeys();
                        if (SceneManager.selectedPart < 3) {
                            SceneManager.selectedPart += 3;
                        }
                    }

                    SceneManager.updateSprites();
                    return;
                case 17:
                    // Waits for loadStage to turn negative, then finishes and clears image 5 and
                    // all sprites.
                    if (SceneManager.loadStage < 0) {
                        resetState();
                        SceneManager.clearImage((byte) 5);
                        SceneManager.sprites.removeAllElements();
                    }
                    return;
                case 18:
                    // Frees images after opcode 18's level load and advances without waiting or
                    // calling resetState.
                    SceneManager.clearImage((byte) 0);
                    SceneManager.clearImage((byte) 7);
                    SceneManager.clearImage((byte) 10);
                    ++pc;
                    System.gc();
                    return;
                case 19: {
                    // Moves the variable at shipSlots[0] between 0 and 1 with keys 2 and 8. After
                    // a decrease it sets sprite 0 to state 1 or 0 from the variable at
                    // shipSlots[1], and after an increase from the one at shipSlots[2]. Key 13
                    // stores -1 and finishes; key 5 just finishes.
                    short slot = SceneManager.shipSlots[0];
                    if (SceneManager.getKeyState((byte) 13) == 1) {
                        resetState();
                        memory[slot] = -1;
                        SceneManager.clearImage((byte) 14);
                    } else if (SceneManager.getKeyState((byte) 2) == 1) {
                        if (memory[slot] > 0) {
                            SpaceGameCanvas.subState = 0;
                            --memory[slot];
                            short otherSlot = SceneManager.shipSlots[1];
                            if (memory[otherSlot] == 1) {
                                Block block = (Block) SceneManager.sprites.elementAt(0);
                                block.setState(1);
                                SceneManager.sprites.setElementAt(block, 0);
                                block = null;
                            } else {
                                Block block = (Block) SceneManager.sprites.elementAt(0);
                                block.setState(0);
                                SceneManager.sprites.setElementAt(block, 0);
                                block = null;
                            }
                        }
                    } else if (SceneManager.getKeyState((byte) 8) == 1) {
                        if (memory[slot] < 1) {
                            SpaceGameCanvas.subState = 0;
                            ++memory[slot];
                            short otherSlot = SceneManager.shipSlots[2];
                            if (memory[otherSlot] == 1) {
                                Block block = (Block) SceneManager.sprites.elementAt(0);
                                block.setState(1);
                                SceneManager.sprites.setElementAt(block, 0);
                                block = null;
                            } else {
                                Block block = (Block) SceneManager.sprites.elementAt(0);
                                block.setState(0);
                                SceneManager.sprites.setElementAt(block, 0);
                                block = null;
                            }
                        }
                    } else if (SceneManager.getKeyState((byte) 5) == 1) {
                        resetState();
                        SceneManager.clearImage((byte) 14);
                    }

                    return;
                }
                case 20:
                    // resetState, and opcodes 38 and 39, leave loadStage at 0, so from there the
                    // entry finishes on the 16th pass.
                    ++SceneManager.loadStage;
                    if (SceneManager.loadStage > 15) {
                        resetState();
                    }

                    return;
                case 21:
                    ++SceneManager.loadStage;
                    if (SceneManager.loadStage > 15) {
                        resetState();
                    }

                    return;
                case 33:
                    if (SceneManager.loadStage < 0) {
                        resetState();
                    }
                    return;
                case 35:
                    // Steps ship movement on each pass and finishes once loadStage equals 3.
                    SceneManager.stepShipMovement();
                    if (SceneManager.loadStage == 3) {
                        resetState();
                        SceneManager.clearImage((byte) 3);
                        SceneManager.clearImage((byte) 0);
                    }

                    return;
                case 38:
                    // From 0 it finishes on the seventh pass: 16, 32, 48, 64, 80, 96, then 112 >
                    // 100.
                    SceneManager.loadStage += 16;
                    if (SceneManager.loadStage > 100) {
                        resetState();
                    }

                    return;
                case 39:
                    ++SceneManager.loadStage;
                    if (SceneManager.loadStage > 15) {
                        resetState();
                        SceneManager.clearImage((byte) 19);
                    }

                    return;
                case 40:
                    // Waits until shipSlots[0], zeroed by executeStep's opcode 40, exceeds 50.
                    if (SceneManager.shipSlots[0] > 50) {
                        resetState();
                    }
                    return;
                default:
                    // Commands that do not wait, such as opcodes 6 to 10 and block load or
                    // release, just move to the next entry.
                    ++pc;
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a string argument's table index to its text; a slot freed by releaseBlock yields "".
     */
    public static String getString(int index) {
        return (String) strings.elementAt(index);
    }
}
