"""Rewrites a library's unpacked res/ so that Debian's aapt (v1) reads it: aapt2-only forms become
their aapt v1 equivalents (<id> -> <item type="id">, @macro/x -> the macro's value, @id/x -> @+id/x,
no format on an android: attribute, a fraction dimen as an item, no android:lStar), and attributes named twice in one declare-styleable keep their
first entry. With --r it puts android:lStar back into the R.java files that aapt made under the given folder."""
import os, re, sys

# android:lStar came with API 31, after the framework that aapt reads here: aapt is given the resources without it, and
# each R gets it back in ColorStateListItem at its place by id, where androidx.core's colour state list inflater reads it.
LSTAR = 0x0101056f


def put_lstar(text):
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)\};\n', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return text
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    at = sum(1 for i in ids if i < LSTAR)
    ids.insert(at, LSTAR)
    array = '%s\n            %s\n        };\n        public static final int ColorStateListItem_android_lStar = %d;\n' % (
        m.group(1), ', '.join('0x%08x' % i for i in ids), at)
    text = text[:m.start()] + array + text[m.end():]
    return re.sub(r'(public static final int ColorStateListItem_(?!android_lStar\b)\w+ = )(\d+);',
                  lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= at)) + ';', text)


if sys.argv[1] == '--r':
    for d, _, fs in os.walk(sys.argv[2]):
        for p in (os.path.join(d, f) for f in fs if f == 'R.java'):
            old = open(p, encoding='utf-8').read()
            new = put_lstar(old)
            if new != old:
                open(p, 'w', encoding='utf-8').write(new)
    sys.exit()

res = sys.argv[1]
values = []
for d, _, fs in os.walk(res):
    values += [os.path.join(d, f) for f in fs if f.endswith('.xml')]

macros = {}
macro_re = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
for p in values:
    if '/values' in p:
        macros.update(macro_re.findall(open(p, encoding='utf-8').read()))

def fix(text):
    text = macro_re.sub('', text)
    for _ in range(3):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>\s*', '', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    text = re.sub(r'="@id/', '="@+id/', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()
        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr name="[^"]+"(?:\s*/>|[^>]*>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)

for p in values:
    old = open(p, encoding='utf-8').read()
    new = fix(old)
    if new != old:
        open(p, 'w', encoding='utf-8').write(new)
