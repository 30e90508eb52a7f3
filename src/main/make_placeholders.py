#!/usr/bin/env python3
"""Writes the game's data files and placeholder media (not run by the build; its output is
committed): a plain tone per sound, a solid shape per picture frame, the graphics, colour and
font tables, the language files, and the levels with their tables (game/map/Chapter1/2.java).
Pictures are drawn for mdpi (res/drawable): half the size they have at Config.SCALE 8."""
import math, os, shutil, struct, wave, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join(HERE, 'res', 'raw')
DRAWABLE = os.path.join(HERE, 'res', 'drawable')
ASSETS = os.path.join(HERE, 'assets')
MAPJAVA = os.path.join(HERE, 'java', 'com', 'hg', 'aporkalypse', 'game', 'map')


def tone(name, freq, seconds):
    rate = 8000
    with wave.open(os.path.join(RAW, name + '.wav'), 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        n = int(rate * seconds)
        w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * freq * i / rate)
                                                      * min(1, (n - i) / 400))) for i in range(n)))


def sounds():
    # game sounds snd_NN: 0-12 music (longer, low), 13-45 effects (short, high); 31 and 35 are never played
    for i in range(46):
        if i not in (31, 35):
            tone('snd_%02d' % i, 220 + 20 * i if i < 13 else 500 + 40 * i, 1.0 if i < 13 else 0.15)
    tone('new_menu2', 330, 1.0)
    tone('menu_intro', 392, 0.5)
    tone('coin', 1320, 0.1)


def png(path, w, h, pixel):
    """pixel(x, y) gives (r, g, b, a)."""
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def shade(rgb, f):
    return tuple(max(0, min(255, int(c * f))) for c in rgb)


def sheet(path, cols, rows, fw, fh, rgb, shape='box'):
    """A frame grid; each frame one solid shape, a little lighter frame by frame. 'block' is a map
    tile (top face light, front face dark), 'flat' a tile lying on the floor, 'shadow' a dark
    see-through rectangle, 'box' a full rectangle, 'plain' one without its darker edge, 'round' an
    ellipse."""
    def pixel(x, y):
        fx, fy = x % fw, y % fh
        col = shade(rgb, 1 + 0.12 * ((x // fw) + cols * (y // fh)) % 0.6)
        if shape == 'shadow':
            return col + (90,)
        if shape == 'flat' and fy < fh * 2 // 3:
            return (0, 0, 0, 0)
        if shape == 'round':
            dx, dy = (fx + 0.5) / fw * 2 - 1, (fy + 0.5) / fh * 2 - 1
            return col + (255,) if dx * dx + dy * dy <= 1 else (0, 0, 0, 0)
        if shape != 'plain' and (fx == 0 or fy == 0 or fx == fw - 1 or fy == fh - 1):
            return shade(col, 0.6) + (255,)
        if shape == 'block' and fy >= fh * 2 // 3:
            return shade(col, 0.75) + (255,)
        return col + (255,)
    png(path, cols * fw, rows * fh, pixel)


# Image table: (first id, last id, columns, frame width, frame height at SCALE 8, colour, shape)
IMAGES = [
    (0, 0, 1, 32, 32, (200, 200, 200), 'box'), (1, 4, 1, 64, 64, (60, 90, 200), 'box'),
    (5, 6, 1, 96, 64, (60, 90, 200), 'box'), (7, 8, 1, 32, 32, (60, 90, 200), 'box'),
    (9, 11, 1, 64, 256, (110, 170, 230), 'box'), (12, 19, 1, 96, 120, (110, 160, 80), 'block'),
    (20, 20, 4, 96, 120, (235, 235, 250), 'block'), (21, 34, 1, 96, 120, (150, 130, 100), 'block'),
    (35, 35, 4, 96, 120, (170, 120, 90), 'block'), (36, 38, 4, 96, 120, (140, 60, 40), 'block'),
    (39, 39, 1, 96, 120, (120, 120, 140), 'block'), (40, 40, 1, 16, 16, (128, 128, 128), 'box'),
    (41, 66, 1, 96, 120, (130, 110, 90), 'block'), (67, 75, 1, 96, 120, (20, 20, 20), 'shadow'),
    (76, 83, 1, 96, 80, (90, 70, 50), 'box'), (84, 84, 8, 96, 96, (200, 200, 255), 'round'),
    (85, 85, 4, 96, 96, (255, 220, 60), 'round'), (86, 86, 8, 96, 96, (230, 230, 230), 'round'),
    (87, 87, 4, 96, 120, (250, 240, 120), 'flat'), (88, 88, 1, 96, 96, (255, 255, 150), 'round'),
    (89, 89, 1, 96, 120, (255, 255, 200), 'round'), (90, 91, 6, 96, 96, (255, 120, 40), 'round'),
    (92, 92, 2, 32, 32, (80, 80, 40), 'round'), (93, 93, 4, 48, 48, (255, 180, 60), 'round'),
    (94, 96, 1, 16, 16, (128, 128, 128), 'box'), (97, 97, 1, 96, 120, (255, 200, 0), 'round'),
    (98, 98, 4, 48, 48, (180, 80, 255), 'round'), (99, 99, 2, 96, 120, (255, 255, 0), 'round'),
    (100, 100, 2, 48, 48, (255, 255, 0), 'round'), (101, 101, 1, 160, 64, (30, 50, 120), 'box'),
    (102, 102, 11, 32, 40, (240, 240, 255), 'box'), (103, 103, 1, 16, 16, (128, 128, 128), 'box'),
    (104, 106, 1, 80, 80, (50, 110, 220), 'round'), (107, 108, 1, 16, 16, (128, 128, 128), 'box'),
    (109, 115, 1, 80, 80, (40, 160, 200), 'round'), (116, 116, 3, 16, 16, (250, 244, 225), 'box'),
    (117, 117, 1, 32, 32, (25, 35, 80), 'box'), (118, 118, 3, 24, 24, (90, 200, 90), 'box'),
    (119, 120, 1, 96, 96, (240, 150, 180), 'round'), (121, 122, 1, 48, 48, (0, 0, 0), 'box'),
    (123, 124, 1, 80, 80, (50, 110, 220), 'round'), (125, 129, 1, 112, 64, (50, 110, 220), 'box'),
    (130, 130, 1, 64, 64, (30, 50, 120), 'box'), (131, 131, 1, 96, 80, (50, 110, 220), 'box'),
    (132, 133, 2, 128, 128, (250, 250, 220), 'round'), (134, 135, 2, 128, 128, (200, 30, 30), 'round'),
    (136, 136, 1, 96, 96, (50, 110, 220), 'round'), (137, 138, 1, 96, 64, (50, 110, 220), 'box'),
    (139, 141, 2, 96, 120, (220, 60, 60), 'flat'), (142, 144, 2, 96, 120, (220, 60, 60), 'block'),
    (145, 145, 3, 96, 120, (150, 150, 160), 'flat'),
    (146, 148, 2, 96, 120, (240, 100, 30), 'round'), (149, 149, 1, 96, 120, (90, 90, 100), 'block'),
    (150, 150, 1, 96, 120, (150, 90, 40), 'block'), (151, 151, 1, 96, 120, (220, 200, 100), 'block'),
    (152, 153, 1, 96, 120, (255, 215, 0), 'round'), (154, 154, 4, 96, 96, (255, 200, 0), 'round'),
    (155, 156, 1, 96, 120, (230, 230, 210), 'round'), (157, 159, 4, 96, 120, (240, 90, 160), 'round'),
    (160, 160, 1, 96, 120, (160, 40, 40), 'round'), (161, 161, 4, 96, 120, (160, 40, 40), 'round'),
    (162, 169, 1, 96, 120, (160, 140, 120), 'round'), (170, 170, 4, 96, 120, (220, 240, 255), 'round'),
    (171, 171, 1, 96, 120, (120, 20, 120), 'round'), (172, 172, 2, 96, 96, (120, 20, 120), 'round'),
    (173, 173, 1, 96, 40, (0, 0, 0), 'shadow'), (174, 174, 4, 96, 96, (200, 240, 255), 'round'),
    (175, 175, 4, 96, 96, (255, 250, 200), 'round'), (176, 176, 4, 96, 96, (220, 40, 40), 'round'),
    (177, 177, 1, 96, 120, (120, 20, 120), 'block'), (178, 178, 4, 96, 96, (60, 20, 60), 'round'),
    (179, 194, 4, 96, 96, (255, 140, 170), 'round'), (195, 206, 4, 96, 96, (120, 140, 60), 'round'),
    (207, 218, 4, 96, 96, (150, 200, 80), 'round'), (219, 230, 6, 96, 96, (90, 90, 110), 'round'),
    (231, 246, 5, 96, 96, (255, 245, 170), 'round'), (247, 262, 5, 96, 96, (200, 30, 30), 'round'),
    (263, 270, 2, 48, 48, (255, 140, 0), 'round'), (271, 271, 1, 96, 120, (100, 100, 110), 'box'),
    (272, 288, 1, 96, 120, (180, 170, 200), 'block'), (289, 298, 5, 96, 96, (255, 90, 0), 'round'),
    (299, 301, 2, 96, 120, (110, 110, 120), 'block'), (302, 305, 1, 96, 120, (230, 230, 250), 'block'),
    (306, 308, 2, 96, 120, (120, 60, 200), 'block'), (309, 309, 3, 96, 120, (170, 120, 255), 'round'),
    (310, 310, 4, 96, 120, (110, 160, 40), 'block'), (311, 312, 4, 96, 120, (250, 250, 235), 'block'),
    (313, 314, 1, 96, 120, (200, 220, 255), 'block'), (315, 315, 4, 96, 120, (200, 30, 30), 'block'),
    (316, 323, 1, 96, 80, (230, 230, 250), 'box'), (324, 331, 1, 96, 80, (120, 30, 20), 'box'),
    (332, 333, 1, 96, 120, (230, 230, 250), 'block'), (334, 335, 4, 96, 120, (255, 90, 0), 'block'),
]


# The game's buttons: a word and a colour each, as the code uses the image (DrawFunctions, Game).
# 104/105 the left/right softkeys of text and end boxes, 106 the next pig, 109-115 the action of
# each pig, 123/124 the camera (free view, back to the pig), 125-129 the in-game menu's fields,
# 137/138 the button that closes and opens that menu.
WORDS = {104: ('OK', (60, 170, 60)), 105: ('BACK', (200, 60, 60)), 106: ('NEXT', (150, 80, 200)),
         109: ('EAT', (240, 140, 30)), 110: ('SPIT', (140, 90, 40)), 111: ('GHOST', (90, 90, 110)),
         112: ('HUMAN', (230, 120, 150)), 113: ('FIRE', (170, 30, 30)), 114: ('STINK', (110, 130, 30)),
         115: ('ACT', (30, 140, 120)), 123: ('LOOK', (200, 160, 0)), 124: ('PIG', (240, 110, 160)),
         125: ('RESTART', (230, 130, 30)), 126: ('SAVE', (50, 150, 60)), 127: ('LOAD', (30, 140, 160)),
         128: ('QUIT', (200, 50, 50)), 129: ('SETTINGS', (110, 110, 130)), 137: ('CLOSE', (90, 60, 140)),
         138: ('MENU', (40, 70, 150))}


def tiled_box(path, fw, fh, rgb):
    """The 3 x 3 frames that Gfx.drawTiledBox puts together: a plain fill, edged only on the outside."""
    def pixel(x, y):
        fx, fy, c, r = x % fw, y % fh, x // fw, y // fh
        edge = (c == 0 and fx < 2) or (c == 2 and fx >= fw - 2) or (r == 0 and fy < 2) or (r == 2 and fy >= fh - 2)
        return (shade(rgb, 0.45) if edge else rgb) + (255,)
    png(path, 3 * fw, 3 * fh, pixel)


def images():
    assert sorted(i for f, l, *_ in IMAGES for i in range(f, l + 1)) == list(range(336))
    table = []
    for first, last, cols, w, h, rgb, shape in IMAGES:
        for i in range(first, last + 1):
            tint = shade(rgb, 0.85 + 0.3 * ((i - first) % 4) / 3)
            path, rows = os.path.join(DRAWABLE, 'img_%03d.png' % i), 1
            if i in WORDS:
                labelled(path, w // 2, h // 2, WORDS[i][1], WORDS[i][0], shape=shape)
            elif i == 102:  # the coin counter: digits 0-9, then the x before them
                labelled(path, w // 2, h // 2, rgb, [str(d) for d in range(10)] + ['X'], ink=(40, 30, 10))
            elif i == 116:
                tiled_box(path, w // 2, h // 2, rgb)
                rows = 3
            else:
                sheet(path, cols, 1, w // 2, h // 2, tint, shape)
            table.append((i, cols, rows))
    out = struct.pack('>hh', 0x4754, 0x0501)
    body = struct.pack('>h', len(table))
    for i, cols, rows in sorted(table):
        name = b'img_%03d' % i  # a name of digits alone would be read as a resource id
        # plain entry: flags 0, png, grid, anchor TOP|LEFT, offsets 0, group 32, name
        body += struct.pack('>bbBbhhh', 0, 0, cols << 4 | rows, 20, 0, 0, 32) + struct.pack('>H', len(name)) + name
    out += struct.pack('>hh', 0x4954, len(body)) + body + struct.pack('>h', -1)
    open(os.path.join(ASSETS, 'gt'), 'wb').write(out)
    colours = [0x000000] * 34
    colours[9] = 0x203060      # menu background
    colours[15], colours[16] = 0xFFFFFF, 0x000000  # button text, outline
    colours[19], colours[20] = 0xFFE040, 0x000000  # selected text, outline
    colours[24:30] = [0x6FA8DC, 0x3D85C6, 0xF6B26B, 0x6FA8DC, 0x8E7CC3, 0x351C75]  # skies
    colours[31], colours[32], colours[33] = 0x101830, 0xFFFFFF, 0x000000  # loading/pause
    open(os.path.join(ASSETS, 'c'), 'wb').write(
        struct.pack('>hhhhh', 0x4754, 0x0501, 0x434F, 2 + 4 * 34, 34) + b''.join(struct.pack('>i', c) for c in colours)
        + struct.pack('>h', -1))
    fonts = [(0x00, 0, 0, 0, -1), (0x40, 0, 0, 0, -1), (0x51, 0, 0, 0, -1), (0x50, 0, 0, 0, -1)]
    open(os.path.join(ASSETS, 'f'), 'wb').write(
        struct.pack('>hhhhh', 0x4754, 0x0501, 0x464E, 2 + 5 * 4, 4) + b''.join(struct.pack('>5b', *f) for f in fonts)
        + struct.pack('>h', -1))


# A 5 x 7 pixel font for the words and numbers that placeholders carry.
GLYPHS = {
    '0': '01110100011001110101110011000101110', '1': '00100011000010000100001000010001110',
    '2': '01110100010000100010001000100011111', '3': '11110000010000101110000010000111110',
    '4': '00010001100101010010111110001000010', '5': '11111100001111000001000011000101110',
    '6': '00110010001000011110100011000101110', '7': '11111000010001000100010000100001000',
    '8': '01110100011000101110100011000101110', '9': '01110100011000101111000010001001100',
    'A': '01110100011000111111100011000110001', 'B': '11110100011000111110100011000111110',
    'C': '01110100011000010000100001000101110', 'D': '11110100011000110001100011000111110',
    'E': '11111100001000011110100001000011111',
    'F': '11111100001000011110100001000010000', 'G': '01110100011000010111100011000101111',
    'H': '10001100011000111111100011000110001', 'I': '01110001000010000100001000010001110',
    'K': '10001100101010011000101001001010001', 'L': '10000100001000010000100001000011111',
    'M': '10001110111010110101100011000110001',
    'N': '10001110011010110011100011000110001', 'O': '01110100011000110001100011000101110',
    'P': '11110100011000111110100001000010000', 'Q': '01110100011000110001101011001001101',
    'R': '11110100011000111110101001001010001', 'S': '01111100001000001110000010000111110',
    'T': '11111001000010000100001000010000100',
    'U': '10001100011000110001100011000101110', 'V': '10001100011000110001100010101000100',
    'W': '10001100011000110101101011101110001', 'X': '10001100010101000100010101000110001',
}


def labelled(path, w, h, rgb, word, ink=(255, 255, 255), shape='box'):
    """A solid shape with a word in the middle, drawn in 5 x 7 pixel letters; a list of words is a
    row of w x h frames, a word each."""
    words = word if isinstance(word, list) else [word]
    scale = max(1, min((w - 4) // (6 * max(len(x) for x in words)), (h - 4) // 8))
    y0 = (h - 7 * scale) // 2

    def pixel(x, y):
        word, x = words[x // w], x % w
        x0 = (w - (6 * len(word) - 1) * scale) // 2
        gx, gy = (x - x0) // scale, (y - y0) // scale
        if 0 <= gy < 7 and 0 <= gx < 6 * len(word) and gx % 6 < 5 and x >= x0 and y >= y0:
            if GLYPHS[word[gx // 6]][gy * 5 + gx % 6] == '1':
                return ink + (255,)
        if shape == 'round':
            dx, dy = (x + 0.5) / w * 2 - 1, (y + 0.5) / h * 2 - 1
            return rgb + (255,) if dx * dx + dy * dy <= 1 else (0, 0, 0, 0)
        edge = x == 0 or y == 0 or x == w - 1 or y == h - 1
        return shade(rgb, 0.6) + (255,) if edge else rgb + (255,)
    png(path, w * len(words), h, pixel)


def drawables():
    """The pictures of the Android screens, at mdpi."""
    d = lambda name: os.path.join(DRAWABLE, name + '.png')
    plain = [('but_check_on', 32, 32, (60, 180, 60), 'box'), ('but_check_off', 32, 32, (120, 120, 120), 'box'),
             ('but_music', 48, 48, (250, 150, 40), 'round'), ('episode_intro', 160, 120, (240, 150, 180), 'box'),
             ('episode_01', 160, 120, (110, 170, 80), 'box'), ('episode_02', 160, 120, (150, 60, 60), 'box'),
             ('episode_sel', 176, 136, (255, 220, 60), 'box'), ('help_up', 24, 24, (255, 255, 255), 'round'),
             ('help_dn', 24, 24, (230, 230, 230), 'round'), ('help_rt', 24, 24, (210, 210, 210), 'round'),
             ('lvl_arrow', 40, 64, (255, 255, 255), 'round'), ('lvl_arrow_l', 40, 64, (200, 255, 200), 'round'),
             ('lvl_arrow_r', 40, 64, (200, 255, 200), 'round'), ('lvl_locked', 32, 32, (60, 60, 70), 'box'),
             ('lvl_piggybank', 120, 90, (240, 150, 180), 'round'), ('lvl_slot_g01', 48, 40, (200, 170, 60), 'box'),
             ('lvl_slot', 48, 40, (160, 110, 60), 'box'), ('lvl_slot_g02', 48, 40, (170, 140, 40), 'box'), ('men_coin', 24, 24, (255, 200, 0), 'round'),
             ('menu_coin', 16, 16, (255, 200, 0), 'round'), ('menu_pigshadow', 60, 16, (40, 40, 40), 'round'),
             ('score_coin', 24, 24, (255, 200, 0), 'round'),
             ('virtual_dpad', 96, 96, (160, 160, 180), 'round'), ('psx_key', 24, 24, (90, 90, 200), 'round'),
             ('btn_menu_normal', 160, 40, (50, 110, 220), 'box'), ('btn_menu_pressed', 160, 40, (240, 160, 40), 'box'),
             ('splash', 240, 140, (240, 150, 180), 'round'), ('menu_bg', 128, 96, (90, 150, 220), 'plain')]
    for name, w, h, rgb, shape in plain:
        sheet(d(name), 1, 1, w, h, rgb, shape)
    for i in range(3):
        sheet(d('glitter_%02d' % i), 1, 1, 8 + 4 * i, 8 + 4 * i, (255, 255, 180), 'round')
    for pig, count, rgb in (('hunger', 6, (255, 140, 170)), ('war', 3, (120, 140, 60)),
                            ('ghost', 6, (200, 200, 230)), ('pesti', 6, (150, 200, 80))):
        for i in range(count):
            sheet(d('menu_%s_%d' % (pig, i)), 1, 1, 96, 96 - 4 * i, rgb, 'round')
    for i in range(10):
        labelled(d('pigfont_%d' % i), 16, 24, (250, 250, 250), str(i), ink=(90, 20, 40))
    for i in range(11):
        labelled(d('score_%02d' % i), 40, 16, (30, 50, 120), str(i))
    # digit strips, a frame each: level numbers 0-9, and coin counts 0-9 then the x before them
    labelled(d('lvl_numbers'), 16, 24, (250, 250, 250), [str(i) for i in range(10)], ink=(90, 20, 40))
    labelled(d('score_numbers'), 12, 16, (30, 50, 120), [str(i) for i in range(10)] + ['X'])
    for name, w, rgb, word in (('but_ok', 64, (60, 170, 60), 'OK'), ('but_deny', 64, (200, 60, 60), 'NO'),
                               ('but_unlock', 96, (220, 170, 30), 'UNLOCK'), ('btn_facebook', 64, (60, 90, 160), 'FACEBOOK'),
                               ('btn_twitter', 64, (60, 160, 230), 'TWITTER')):
        labelled(d(name), w, 32, rgb, word)
    # the level select's selection: a frame around the slot (48 x 40), flat enough that a page's two
    # rows of cells (the column width times 3/2 of its height over its width) leave the page arrows free
    png(d('psx_lvl_sel'), 150, 46, lambda x, y: (255, 240, 0, 255) if min(x, y, 149 - x, 45 - y) < 3 else (0, 0, 0, 0))
    # a nine-patch frame: the black marks on the one-pixel border say what stretches
    png(d('psx_selector.9'), 26, 26, lambda x, y: (0, 0, 0, 255) if (x in (0, 25) or y in (0, 25)) and 8 <= (y if x in (0, 25) else x) <= 17
        else (0, 0, 0, 0) if x in (0, 25) or y in (0, 25) else (255, 240, 0, 255) if min(x, y, 25 - x, 25 - y) <= 3 else (0, 0, 0, 0))


# Texts: group -> {index: text}
TEXTS = {
    0: {0: 'Save game', 51: 'New coins:', 52: 'No new coins this time.', 74: 'The death pig is lost!',
        75: 'The hunger pig is lost!', 76: 'The pest pig is lost!', 77: 'The war pig is lost!',
        78: 'Level complete!', 79: 'Try to find all the coins.', 87: 'Coins needed:',
        96: 'Solve the levels before to open this one.', 114: 'Loading', 115: 'Try again or load your save game.',
        117: 'Try again.', 118: 'Resume', 126: 'Paused', 127: 'Cheats', 128: 'Pigs can jump',
        129: 'Control them all', 130: 'Clear coins', 131: 'Reset coins', 132: 'Script debug on',
        133: 'Script debug off', 134: 'Options', 135: 'Vibration', 136: 'Shadows', 137: 'Virtual pad',
        138: 'Back', 140: 'Hint: walk to the glowing end field.', 141: 'Hint: stand on a button to open the door.',
        142: 'Hint: walk into a lever to switch it.', 143: 'The pigtator is watching you.',
        144: 'Hint: push the crate out of the way.'},
    1: {0: 'Tap to resume'},
    2: {},
    3: {0: 'Chapter ending', 1: 'Well done', 2: 'You saved the pigs!'},
}


def texts():
    open(os.path.join(ASSETS, 'ldf'), 'wb').write(bytes([1, 1]))
    for group, entries in TEXTS.items():
        count = max(entries) + 1 if entries else 0
        body = b''
        for i in range(count):
            t = entries.get(i, 'Text %d.%d' % (group, i)).encode('utf-8')
            body += struct.pack('>H', len(t)) + t
        data = struct.pack('>hbhi', len(body) + 7, 1, count, 0) + body
        open(os.path.join(ASSETS, 'EN.%d.lng' % group), 'wb').write(data)


class Level:
    """A level: X * Y tiles, Z stored layers, grass on layer 0; pig and END on the middle row."""

    def __init__(self, X=7, Y=5, Z=2, floor=5):
        self.X, self.Y, self.Z = X, Y, Z
        self.grid = [[[floor if z == 0 else 0 for x in range(X)] for y in range(Y)] for z in range(Z)]
        self.names = []
        self.table = []

    def put(self, x, y, z, block, name=None):
        self.grid[z][y][x] = block
        if name:
            self.name(name, x, y, z)
        return self

    def row(self, y, z, blocks, x0=0):
        for i, b in enumerate(blocks):
            self.grid[z][y][x0 + i] = b
        return self

    def name(self, name, x, y, z):
        self.names.append((name, x, y, z))
        return self

    def entry(self, id, type, paramInt=0, paramStr=None, paramStr2=None):
        self.table.append((id, type, paramInt, paramStr, paramStr2))
        return self

    def apm(self):
        out = bytes([self.X, self.Y, self.Z])
        out += bytes(self.grid[z][y][x] for y in range(self.Y) for x in range(self.X) for z in range(self.Z))
        out += bytes([len(self.names)])
        for name, x, y, z in self.names:
            out += bytes([len(name)]) + name.encode('ascii') + bytes([x, y, z])
        return out


def basic(pig=1, camera=1, background=0):
    """A pig at the left of the middle row, a coin, and the END at its right."""
    return (Level().put(1, 2, 1, pig).put(3, 2, 1, 53).put(5, 2, 1, 81)
            .entry('', 40, camera).entry('', 39, background))


# Block ids that are only scenery: each level puts some on its back and front rows.
SCENERY = [0, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 28, 29, 30, 31, 32,
           33, 43, 44, 45, 46, 47, 48, 52, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
           70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 82, 83, 84, 89, 90, 92, 93, 94, 97, 98, 99, 100,
           101, 102, 105, 106, 107, 109, 110, 111, 112, 113, 114, 115, 116, 117, 119, 120, 121, 122, 123,
           124, 125, 126, 127, 128, 129, 130, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149,
           150, 151, 152, 153, 154, 155, 156]


def enclosed(level, x, block):
    """An enemy or other mover on the back row, walled in by stone."""
    level.put(x, 0, 1, block).put(x - 1, 0, 1, 7).put(x + 1, 0, 1, 7).put(x, 1, 1, 7)
    return level


def levels():
    L = {}
    # 0: the basics: walk, collect a coin, push a crate aside, beware of the spikes, reach the END
    L[0] = basic().put(2, 3, 1, 91).put(4, 1, 1, 50).put(1, 3, 1, 49)
    # 1: a plain walk to the END, with a coin on the way
    L[1] = basic()
    # 2: a hint when the pig starts walking, a pause, then the camera looks at the END
    L[2] = (basic().name('hint', 2, 2, 1).name('end', 5, 2, 1)
            .entry('hint', 20, 0).entry('hint', 22, 7, 'hint', 'A140').entry('hint', 22, 10, '', '200')
            .entry('hint', 22, 6, 'end', '300|300|300'))
    # 3: a weight button on the way opens a door on the back row (a switch trigger)
    L[3] = (basic().put(2, 2, 1, 34, 'button').put(3, 0, 1, 25, 'door').put(0, 0, 1, 35).put(6, 0, 1, 36)
            .entry('button', 20, 1).entry('button', 22, 2, 'door').entry('button', 22, 7, '', 'D141'))
    # 4: a lever beside the way lifts a column of the back row; more levers and doors
    L[4] = (basic().put(3, 1, 1, 37, 'lever').put(5, 0, 1, 7, 'lift').put(0, 0, 1, 38).put(6, 0, 1, 39)
            .put(1, 4, 1, 26).put(5, 4, 1, 27)
            .entry('lever', 20, 1).entry('lever', 22, 5, 'lift').entry('lever', 22, 7, '', 'P142'))
    # 5: two triggers; the second waits for the first (meta) and spawns effects
    L[5] = (basic().name('t1', 2, 2, 1).name('t2', 4, 2, 1).name('fx', 3, 0, 1)
            .entry('t1', 20, 0).entry('t1', 22, 11, 'fx', 'water')
            .entry('t2', 20, 0).entry('t2', 21, 5, 't1').entry('t2', 22, 11, 'fx', 'fusion')
            .entry('t2', 22, 11, 'fx', 'lava').entry('t2', 22, 11, 'fx', 'summon')
            .entry('t2', 22, 11, 'fx', 'fire_explosion').entry('t2', 22, 11, 'fx', 'angel'))
    # 6: a teleport carries the pig over a gap
    L[6] = (basic().put(3, 2, 0, 18).put(2, 1, 1, 7).put(2, 3, 1, 7).name('src', 2, 2, 1).name('dst', 4, 2, 1)
            .entry('src', 20, 0).entry('src', 22, 13, 'src', 'dst'))
    # 7: a platform glides on the back row; entering a field shows it, a watch notices its end
    L[7] = (basic().row(0, 1, [127] * 7).put(0, 0, 1, 100, 'p1').name('w1', 3, 0, 1).name('w2', 6, 0, 1).name('w3', 0, 0, 1)
            .name('w4', 3, 0, 1).name('t1', 2, 2, 1).name('t2', 6, 4, 1)
            .entry('p1', 1, 1).entry('p1', 2, 0, 'w1').entry('p1', 3, 0, 'w2').entry('p1', 4, 0, 'w3')
            .entry('p1', 7, 0, 'w4').entry('p1', 5, 300).entry('p1', 6, 400).entry('p1', 8, 4)
            .entry('t1', 20, 0).entry('t1', 22, 14, 'p1', '300|300|300').entry('t1', 22, 4, 'p1')
            .entry('t2', 20, 0).entry('t2', 21, 7, 'p1').entry('t2', 22, 12, '', ''))
    # 8: the death pig
    L[8] = basic(pig=2, camera=2)
    # 9: the war pig shoots a target on the back row
    L[9] = (basic(pig=4, camera=4).put(1, 0, 1, 40, 'target').put(0, 0, 1, 41).put(6, 0, 1, 42)
            .entry('target', 20, 1).entry('target', 22, 12, '', 'allow'))
    # 10: the pest pig, and an angel walled in on the back row
    L[10] = enclosed(basic(pig=3, camera=3), 4, 85)
    # 11: hunger pig and death pig, an END for each; the camera starts free
    L[11] = (basic().put(1, 3, 1, 2).put(5, 3, 1, 81).entry('', 40, 9).name('view', 3, 1, 1)
             .entry('view', 40, 0))
    # 12: a balance of two plates on the back row
    L[12] = (basic().put(1, 0, 1, 28, 'plate1').put(5, 0, 1, 28, 'plate2').put(1, 0, 0, 29).put(5, 0, 0, 30)
             .entry('plate1', 10, 1, 'plate2'))
    # 13: a cage on the back row, an essential key, spikes, tofu and a fragile block
    L[13] = (basic().name('cage', 3, 0, 1).put(0, 0, 1, 103, 'key').put(6, 0, 1, 49).put(5, 4, 1, 118)
             .put(1, 4, 1, 104).put(3, 4, 1, 51)
             .entry('cage', 41, 0).entry('key', 42, 0))
    # 14: gargoyles at the edges fire out of the map
    L[14] = (basic().put(0, 1, 1, 134, 'g1').put(6, 1, 1, 135).put(3, 0, 1, 136).put(3, 4, 1, 137)
             .entry('g1', 50, 4))
    # 15: devils and armed figures walled in; life runes and gates
    L[15] = (enclosed(enclosed(enclosed(Level(X=11).put(1, 2, 1, 1).put(9, 2, 1, 81)
                                        .entry('', 40, 1).entry('', 39, 1 | 16), 2, 86), 5, 87), 8, 88)
             .name('e1', 2, 0, 1).name('e1w', 2, 0, 1).entry('e1', 30).entry('e1', 31, 0, 'e1w')
             .put(0, 4, 1, 131).put(2, 4, 1, 132).put(4, 4, 1, 133).put(6, 4, 1, 95).put(8, 4, 1, 96))
    # 16: end condition 3: a trigger on the way wins the level
    L[16] = (basic().name('win', 4, 2, 1).entry('', 43, 3).entry('win', 20, 0).entry('win', 22, 9)
             .entry('', 39, 2 | 32))
    # 25: the last of chapter 1: end condition 2 and its own end text
    L[25] = basic().name('win', 5, 2, 1).entry('', 43, 2).entry('win', 20, 0).entry('win', 22, 9)
    # 51: the last of chapter 2: the great pigtator splits in two, then END
    L[51] = (Level(X=9, Y=6, Z=2).put(1, 2, 1, 1).put(3, 2, 1, 53).put(7, 2, 1, 81).put(4, 4, 1, 108, 'boss')
             .put(3, 5, 1, 127).name('intro', 2, 2, 1).entry('', 40, 1).entry('', 39, 2 | 32)
             .entry('intro', 20, 0).entry('intro', 22, 8, 'boss').entry('intro', 22, 7, '', 'P143'))
    # 33: end condition 1: the trigger wins and the next level follows at once
    L[33] = basic().name('win', 5, 2, 1).entry('', 43, 1).entry('win', 20, 0).entry('win', 22, 9)
    scenery = list(SCENERY)
    for n in range(61):
        if n not in L:
            L[n] = basic(background=n % 3)
            if n % 5 == 0:
                L[n].put(2, 3, 1, 91)
        level = L[n]
        # scenery on the free fields of the back and front rows, ten kinds a level until all are placed
        for y in (0, level.Y - 1):
            for x in range(level.X):
                if scenery and level.grid[1][y][x] == 0 and not any(p[1:] == (x, y, 1) for p in level.names):
                    level.grid[1][y][x] = scenery.pop(0)
    assert not scenery
    placed = {b for level in L.values() for layer in level.grid for row in layer for b in row}
    assert placed >= set(range(157)), sorted(set(range(157)) - placed)
    for n, level in L.items():
        open(os.path.join(ASSETS, 'lvl_%02d.apm' % n), 'wb').write(level.apm())
    return L


def java_table(level):
    def s(v):
        return 'null' if v is None else '"%s"' % v
    return '{ ' + ', '.join('new MapObjectInformation(%s, %d, %d, %s, %s)' % (s(i), t, p, s(a), s(b))
                            for i, t, p, a, b in level.table) + ' }'


def chapters(L):
    def tables(ids):
        return '{\n\t\t\t' + ',\n\t\t\t'.join(java_table(L[n]) for n in ids) + ' }'
    head = ('package com.hg.aporkalypse.game.map;\n\nimport com.hg.aporkalypse.game.objects.MapObjectInformation;\n\n'
            '/**\n * The special objects of the levels %s, one table a level, as LevelData reads them. Made by\n'
            ' * src/main/make_placeholders.py with the level files.\n */\npublic class %s extends Chapter {\n')
    c1 = head % ('0-30', 'Chapter1')
    c1 += '\tpublic static final MapObjectInformation[] level0 = %s;\n' % java_table(L[0])
    for name, ids in (('lowLevels', range(1, 10)), ('midLevels', range(10, 16)), ('highLevels', range(16, 26)),
                      ('bonusLevels', range(26, 31))):
        c1 += '\n\tpublic static final MapObjectInformation[][] %s = %s;\n' % (name, tables(ids))
    c2 = head % ('31-60', 'Chapter2')
    for name, ids in (('update1LowLevels', range(31, 37)), ('update1MidLevels', range(37, 46)),
                      ('update1HighLevels', range(46, 52)), ('update1BonusLevels', range(52, 61))):
        c2 += '\n\tpublic static final MapObjectInformation[][] %s = %s;\n' % (name, tables(ids))
    open(os.path.join(MAPJAVA, 'Chapter1.java'), 'w').write(c1 + '}\n')
    open(os.path.join(MAPJAVA, 'Chapter2.java'), 'w').write(c2 + '}\n')


if __name__ == '__main__':
    sounds()
    images()
    drawables()
    texts()
    chapters(levels())
    shutil.copy('/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf', os.path.join(ASSETS, 'LuckiestGuy.ttf'))
