#!/usr/bin/env python3
"""Writes the placeholder art and sounds under res/ (not run by the build):
a plain tone for each sound, a solid shape for each picture."""
import math, os, struct, wave, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RAW = os.path.join(HERE, 'res', 'raw')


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


if __name__ == '__main__':
    sounds()
