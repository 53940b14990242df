# regenerates the compiler exclude list in pom.xml from build/excluded.txt
import re
names=[l.strip() for l in open('build/excluded.txt') if l.strip()]
s=open('pom.xml').read()
body=''.join('                        <exclude>%s</exclude>\n'%n.replace('$$','*') for n in names)
s=re.sub(r'<excludes>.*?</excludes>','<excludes>\n'+body+'                    </excludes>',s,flags=re.S)
open('pom.xml','w').write(s)
